/*
 * Filters input on the passcode screen, rejecting inserted text that holds any character outside
 * letters, digits and a fixed set of symbols. On rejection it shows an error on the
 * fingerprintKeys field of binding.
 */
package app.callback;

import android.text.InputFilter;
import android.text.Spanned;

import com.fendetra.ccia.ui.activity.PasscodeActivity;
import com.google.android.material.textfield.TextInputEditText;

import app.fido.passcode.SecurePrefs;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.util.regex.Pattern;

public final class PasscodeInputFilter implements InputFilter {
    public final PasscodeActivity activity;

    public PasscodeInputFilter(PasscodeActivity passcodeActivity) {
        this.activity = passcodeActivity;
    }

    @Override // android.text.InputFilter
    public final CharSequence filter(CharSequence charSequence, int i, int i2, Spanned spanned, int i3, int i4) {
        int i5 = PasscodeActivity.DEFAULT_VALUE;
        PasscodeActivity passcodeActivity = this.activity;
        Intrinsics.checkNotNullParameter(passcodeActivity, "this$0");
        // Whitespace-only input skips the check and passes, while text that mixes spaces with
        // other characters fails; for example "ab?" is dropped whole and " " is kept.
        Pattern pattern = Pattern.compile("^[a-zA-Z0-9~!@#$%^&*()_=+{};:,.<>]*$");
        if (charSequence != null && !StringsKt.isBlank(charSequence) && !pattern.matcher(charSequence).matches()) {
            SecurePrefs securePrefs = passcodeActivity.binding;
            if (securePrefs == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
            String string = passcodeActivity.getString(2131952149, charSequence);
            ((TextInputEditText) securePrefs.fingerprintKeys).setError(string);
            // Returning an empty string drops the entire inserted chunk, not just the characters
            // that did not match.
            charSequence = "";
        }
        return charSequence;
    }
}
