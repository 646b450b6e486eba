/*
 * Routes a tap to the password change screen's bindLikeyField, passing one of its three password
 * fields so the activity can act on the tapped field. Kind 0 picks the old password field, kind 1
 * the new password field, and any other value the confirmation field. Each branch reads the
 * activity's binding, which must already be assigned when the tap arrives.
 */
package app.callback;

import android.view.View;

import com.fendetra.ccia.ui.activity.PasswordChangeActivity;
import com.google.android.material.textfield.TextInputEditText;

import app.ui.binding.PasswordIdBinding;
import kotlin.jvm.internal.Intrinsics;

public final class FocusFieldListener implements View.OnClickListener {
    public final PasswordChangeActivity activity;
    /**
     * Final, so one instance always serves the same field.
     */
    public final int kind;

    public FocusFieldListener(PasswordChangeActivity passwordChangeActivity, int kind) {
        this.kind = kind;
        this.activity = passwordChangeActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        PasswordChangeActivity activity = this.activity;
        switch (this.kind) {
            case 0: {
                int requestCode = PasswordChangeActivity.REQUEST_CODE;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                PasswordIdBinding passwordIdBinding = activity.binding;
                // A tap before binding is assigned throws an uninitialized-property exception
                // instead of acting on a missing view.
                if (passwordIdBinding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                TextInputEditText editOldPw = passwordIdBinding.editOldPw;
                // The field reference itself must be non-null; a binding without it fails here
                // before bindLikeyField is called.
                Intrinsics.checkNotNullExpressionValue(editOldPw, "editOldPw");
                activity.bindLikeyField(editOldPw);
                break;
            }
            case 1: {
                int requestCode = PasswordChangeActivity.REQUEST_CODE;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                PasswordIdBinding passwordIdBinding2 = activity.binding;
                if (passwordIdBinding2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                TextInputEditText editPw = passwordIdBinding2.editPw;
                Intrinsics.checkNotNullExpressionValue(editPw, "editPw");
                activity.bindLikeyField(editPw);
                break;
            }
            // Kinds other than 0 and 1, negative ones included, select the confirmation field.
            default: {
                int requestCode = PasswordChangeActivity.REQUEST_CODE;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                PasswordIdBinding passwordIdBinding3 = activity.binding;
                if (passwordIdBinding3 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                TextInputEditText editPwConfirm = passwordIdBinding3.editPwConfirm;
                Intrinsics.checkNotNullExpressionValue(editPwConfirm, "editPwConfirm");
                activity.bindLikeyField(editPwConfirm);
                break;
            }
        }
    }
}
