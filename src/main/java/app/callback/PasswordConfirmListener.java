/*
 * Checks a PIN or passcode typed into a dialog and, once it passes, hands the trimmed value to a
 * callback and closes the dialog. Both fields are trimmed first, and an empty main field always
 * stops with an error. When validatePolicy is set, the value is also tested for repeated and
 * consecutive characters, then either for a six-character PIN or for a passcode format of 10 to 20
 * characters, and in both cases must equal the confirmation field. Each failure focuses the
 * relevant field, shows an error and returns, leaving the dialog open.
 */
package app.callback;

import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.fendetra.ccia.R;
import com.google.android.material.textfield.TextInputEditText;

import java.util.function.Consumer;
import java.util.regex.Pattern;

import app.fido.util.AppUtils;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;

public final class PasswordConfirmListener implements View.OnClickListener {
    public final Consumer callback;
    public final PasscodeActivity2 context;
    public final AlertDialog dialog;
    /**
     * A holder rather than the field itself, so the confirmation field may be absent; every use
     * below checks for null.
     */
    public final Ref.ObjectRef<EditText> confirmInput;
    public final TextInputEditText input;
    public final boolean isPin;
    public final boolean validatePolicy;

    public PasswordConfirmListener(TextInputEditText textInputEditText, Ref.ObjectRef confirmInputRef, boolean isPin, PasscodeActivity2 activity, boolean validatePolicy, Consumer consumer, AlertDialog alertDialog) {
        this.input = textInputEditText;
        this.confirmInput = confirmInputRef;
        this.isPin = isPin;
        this.context = activity;
        this.validatePolicy = validatePolicy;
        this.callback = consumer;
        this.dialog = alertDialog;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        TextInputEditText input = this.input;
        Ref.ObjectRef<EditText> confirmInput = this.confirmInput;
        PasscodeActivity2 context = this.context;
        Intrinsics.checkNotNullParameter(context, "this$0");
        Consumer callback = this.callback;
        String strTrim = StringsKt.trim(String.valueOf(input.getText())).toString();
        EditText editText = confirmInput.element;
        // If the confirmation field is absent, String.valueOf turns the null into the text "null",
        // not an empty string.
        String strTrim2 = StringsKt.trim(String.valueOf(editText != null ? editText.getText() : null)).toString();
        if (this.isPin) {
            if (strTrim.length() == 0) {
                input.requestFocus();
                input.setError(context.getString(R.string.error_empty_pin));
                return;
            }
        } else if (strTrim.length() == 0) {
            input.requestFocus();
            input.setError(context.getString(R.string.error_empty_passcode));
            return;
        }
        // Without policy checks only emptiness is tested, and the confirmation field is never
        // compared.
        if (this.validatePolicy) {
            Intrinsics.checkNotNullParameter(strTrim, "str");
            // Matches any letter, digit or underscore appearing three times in a row, so "ab111c"
            // is rejected while "112233" passes this step.
            Pattern patternCompile = Pattern.compile("(\\w)\\1\\1");
            boolean hasRepeatedChars = patternCompile.matcher(strTrim).find();
            if (hasRepeatedChars) {
                input.requestFocus();
                input.setError(context.getString(R.string.error_auth_cert_consecutive_failed));
                return;
            }
            if (!AppUtils.hasNoConsecutiveRun(strTrim)) {
                input.requestFocus();
                input.setError(context.getString(R.string.error_auth_cert_consecutive_numbers_failed));
                return;
            }
            if (this.isPin) {
                // A PIN must be exactly six characters; "12345" stops here.
                if (strTrim.length() != 6) {
                    input.requestFocus();
                    input.setError(context.getString(R.string.error_auth_cert_passcode_mismatch));
                    return;
                } else if (strTrim2.length() == 0) {
                    EditText editText2 = confirmInput.element;
                    if (editText2 != null) {
                        editText2.requestFocus();
                    }
                    EditText editText3 = confirmInput.element;
                    if (editText3 != null) {
                        editText3.setError(context.getString(R.string.error_empty_confirm_pin));
                    }
                    return;
                } else if (!strTrim.equals(strTrim2)) {
                    EditText editText4 = confirmInput.element;
                    if (editText4 != null) {
                        // The confirmation is cleared on mismatch so it must be retyped, while the
                        // main field keeps its value.
                        editText4.setText("");
                    }
                    EditText editText5 = confirmInput.element;
                    if (editText5 != null) {
                        editText5.requestFocus();
                    }
                    EditText editText6 = confirmInput.element;
                    if (editText6 != null) {
                        editText6.setError(context.getString(R.string.error_auth_cert_passcode_mismatch_retry));
                    }
                    return;
                }
            } else if (!Pattern.matches("^(?=.*[a-zA-Z])(?=.*[0-9])(?=.*[~!@#$%^&*()_=+{};:,.<>])[a-zA-Z[0-9]~!@#$%^&*()-_=+{};:,.<>].*$", strTrim)) {
                input.requestFocus();
                input.setError(context.getString(R.string.error_input_validate_passcode));
                return;
            } else if (strTrim.length() < 10 || strTrim.length() > 20) {
                input.requestFocus();
                input.setError(context.getString(R.string.error_input_passcode_63016));
                return;
            } else if (strTrim2.length() == 0) {
                EditText editText7 = confirmInput.element;
                if (editText7 != null) {
                    editText7.requestFocus();
                }
                EditText editText8 = confirmInput.element;
                if (editText8 != null) {
                    editText8.setError(context.getString(R.string.error_empty_confirm_passcode));
                }
                return;
            } else if (!strTrim.equals(strTrim2)) {
                EditText editText9 = confirmInput.element;
                if (editText9 != null) {
                    editText9.setText("");
                }
                EditText editText10 = confirmInput.element;
                if (editText10 != null) {
                    editText10.requestFocus();
                }
                EditText editText11 = confirmInput.element;
                if (editText11 != null) {
                    editText11.setError(context.getString(R.string.error_passcode_mismatch_input_retry));
                }
                return;
            }
        }
        // Reached only when every applicable check passed; the callback gets the trimmed value
        // before the dialog closes.
        callback.accept(strTrim);
        this.dialog.dismiss();
    }
}
