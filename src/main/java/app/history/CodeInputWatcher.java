/*
 * Text watcher for the auth-code fields that moves focus forward once a field reaches four
 * characters, reaching the views through the fragment's binding. Only afterTextChanged acts; the
 * other callbacks and the private helpers have empty bodies.
 */
package app.history;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import app.binding.ActivityBinding;

import kotlin.jvm.internal.Intrinsics;

public final class CodeInputWatcher implements TextWatcher {
    // 0 watches the first code field, any other value the second; a full field moves focus to the next one.
    public final int kind;
    public final AuthCodeFragment fragment;

    public CodeInputWatcher(AuthCodeFragment fragment, int i) {
        this.kind = i;
        this.fragment = fragment;
    }

    @Override // android.text.TextWatcher
    public void afterTextChanged(Editable editable) {
        switch (this.kind) {
            case 0:
                // The check is == 4, so focus moves on the edit that makes the field exactly four
                // characters long, not on later edits past that length.
                if (editable != null && editable.length() == 4) {
                    ActivityBinding firstBinding = this.fragment.binding;
                    // The binding is non-null only while the fragment's view exists, and edits to
                    // these fields happen only while it exists.
                    Intrinsics.checkNotNull(firstBinding);
                    ((EditText) firstBinding.code2).requestFocus();
                    return;
                }
                return;
            default:
                // Any kind other than 0 watches the second field and moves focus to the third.
                if (editable != null && editable.length() == 4) {
                    ActivityBinding secondBinding = this.fragment.binding;
                    Intrinsics.checkNotNull(secondBinding);
                    ((EditText) secondBinding.code3).requestFocus();
                    return;
                }
                return;
        }
    }

    @Override // android.text.TextWatcher
    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override // android.text.TextWatcher
    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    private final void beforeFirstCodeChanged(int i, int i2, int i3, CharSequence charSequence) {
    }

    private final void beforeSecondCodeChanged(int i, int i2, int i3, CharSequence charSequence) {
    }

    private final void onFirstCodeChanged(int i, int i2, int i3, CharSequence charSequence) {
    }

    private final void onSecondCodeChanged(int i, int i2, int i3, CharSequence charSequence) {
    }
}
