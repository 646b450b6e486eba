/*
 * Rejects typed or pasted text that contains characters outside letters, digits and a fixed set of
 * symbols, showing an error on the field that quotes the offending text.
 */
package app.callback;

import android.text.InputFilter;
import android.text.Spanned;

import com.fendetra.ccia.R;
import com.google.android.material.textfield.TextInputEditText;

import java.util.regex.Pattern;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class PasswordInputFilter implements InputFilter {
    public final TextInputEditText editText;
    public final PasscodeActivity2 owner;

    public PasswordInputFilter(TextInputEditText textInputEditText, PasscodeActivity2 activity) {
        this.editText = textInputEditText;
        this.owner = activity;
    }

    @Override // android.text.InputFilter
    public final CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        Intrinsics.checkNotNullParameter(this.owner, "this$0");
        Pattern pattern = Pattern.compile("^[a-zA-Z0-9~!@#$%^&*()_=+{};:,.<>]*$");
        // Null or blank input passes unchecked; any other chunk with one disallowed character is
        // dropped as a whole by returning "", so pasting "ab?" inserts nothing.
        if (source != null && !StringsKt.isBlank(source) && !pattern.matcher(source).matches()) {
            this.editText.setError(this.owner.getString(R.string.error_special_characters_metadata, source));
            source = "";
        }
        return source;
    }
}
