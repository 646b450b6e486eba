/*
 * Handles dialog button clicks on the password screen by closing the activity. The type set at
 * construction picks a switch case, but cases 0 to 2 and the default all call finish, so every
 * type, and every clicked button, has the same effect.
 */
package app.callback;

import android.app.Activity;
import android.content.DialogInterface;

import com.fendetra.ccia.ui.activity.PasswordActivity;

import kotlin.jvm.internal.Intrinsics;

public final class PasswordDialogClickListener implements DialogInterface.OnClickListener {
    public final int type;
    public final PasswordActivity activity;

    public PasswordDialogClickListener(PasswordActivity passwordActivity, int i) {
        this.type = i;
        this.activity = passwordActivity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        // Each case first checks this reference and throws if it is null, so a listener built
        // without an activity fails when clicked instead of finishing.
        Activity activity = this.activity;
        switch (this.type) {
            case 0:
                int i2 = PasswordActivity.DEFAULT_VALUE;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.finish();
                break;
            case 1:
                int i3 = PasswordActivity.DEFAULT_VALUE;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.finish();
                break;
            case 2:
                int i4 = PasswordActivity.DEFAULT_VALUE;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.finish();
                break;
            default:
                int i5 = PasswordActivity.DEFAULT_VALUE;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.finish();
                break;
        }
    }
}
