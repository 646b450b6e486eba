/*
 * Handles dialog button clicks on the passcode screen, with three behaviours chosen by type. Type
 * 0 clears stateFlag and empties the three passcode text fields. Type 1 finishes with result code
 * -1 and error code 202, and any other value finishes with -1 and error code 205. Each error comes
 * with its own string resource message.
 */
package app.callback;

import android.content.DialogInterface;

import com.fendetra.ccia.ui.activity.PasscodeActivity;
import com.fendetra.fidota.error.FidoResult;
import com.google.android.material.textfield.TextInputEditText;

import app.fido.passcode.SecurePrefs;
import kotlin.jvm.internal.Intrinsics;

public final class PasscodeDialogClickListener implements DialogInterface.OnClickListener {
    public final int type;
    public final PasscodeActivity activity;

    public PasscodeDialogClickListener(PasscodeActivity passcodeActivity, int i) {
        this.type = i;
        this.activity = passcodeActivity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.type) {
            case 0:
                int i2 = PasscodeActivity.DEFAULT_VALUE;
                Intrinsics.checkNotNullParameter(this.activity, "this$0");
                this.activity.stateFlag = false;
                // binding is checked before each field access; if it was never set, an
                // UninitializedPropertyAccessException stops the reset partway, after stateFlag
                // has already been cleared.
                SecurePrefs securePrefs = this.activity.binding;
                if (securePrefs == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                ((TextInputEditText) securePrefs.context).setText("");
                // Like context above, the fingerprintKeys and instance fields of binding are cast
                // to TextInputEditText, and a field of another type throws ClassCastException.
                SecurePrefs securePrefs3 = this.activity.binding;
                if (securePrefs3 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                ((TextInputEditText) securePrefs3.fingerprintKeys).setText("");
                SecurePrefs securePrefs4 = this.activity.binding;
                if (securePrefs4 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                ((TextInputEditText) securePrefs4.instance).setText("");
                break;
            case 1:
                int i3 = PasscodeActivity.DEFAULT_VALUE;
                Intrinsics.checkNotNullParameter(this.activity, "this$0");
                PasscodeActivity passcodeActivity = this.activity;
                // The message is read from a string resource at click time, so it follows the
                // locale current at that moment.
                passcodeActivity.finishWithResult(-1, new FidoResult(202, passcodeActivity.getString(2131952120)));
                break;
            default:
                int i4 = PasscodeActivity.DEFAULT_VALUE;
                Intrinsics.checkNotNullParameter(this.activity, "this$0");
                PasscodeActivity passcodeActivity2 = this.activity;
                passcodeActivity2.finishWithResult(-1, new FidoResult(205, passcodeActivity2.getString(2131952125)));
                break;
        }
    }
}
