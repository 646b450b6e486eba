/*
 * Closes the password change screen when a dialog button is pressed. Every kind value, including
 * ones not listed, leads to the same finish call, so kind only tells instances apart and never
 * changes the behavior.
 */
package app.callback;

import android.content.DialogInterface;

import com.fendetra.ccia.ui.activity.PasswordChangeActivity;

import kotlin.jvm.internal.Intrinsics;

public final class FinishActivityListener implements DialogInterface.OnClickListener {
    /**
     * The screen to close; fixed at construction and used by all branches.
     */
    public final PasswordChangeActivity activity;
    /**
     * Carries no behavioral meaning here, since each branch of onClick does the same thing.
     */
    public final int kind;

    public FinishActivityListener(PasswordChangeActivity passwordChangeActivity, int kind) {
        this.kind = kind;
        this.activity = passwordChangeActivity;
    }

    /**
     * Ignores the dialog and which button was pressed; only the stored activity matters.
     */
    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        PasswordChangeActivity activity = this.activity;
        switch (this.kind) {
            case 0: {
                int requestCode = PasswordChangeActivity.REQUEST_CODE;
                // Fails fast with a NullPointerException if the listener was built with a null
                // activity, before finish is reached.
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.finish();
                break;
            }
            case 1: {
                int requestCode = PasswordChangeActivity.REQUEST_CODE;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.finish();
                break;
            }
            case 2: {
                int requestCode = PasswordChangeActivity.REQUEST_CODE;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.finish();
                break;
            }
            case 3: {
                int requestCode = PasswordChangeActivity.REQUEST_CODE;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.finish();
                break;
            }
            case 4: {
                int requestCode = PasswordChangeActivity.REQUEST_CODE;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.finish();
                break;
            }
            case 5: {
                int requestCode = PasswordChangeActivity.REQUEST_CODE;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.finish();
                break;
            }
            case 6: {
                int requestCode = PasswordChangeActivity.REQUEST_CODE;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.finish();
                break;
            }
            // Kinds 7 and above, and negative kinds, end up here with the same result.
            default: {
                int requestCode = PasswordChangeActivity.REQUEST_CODE;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.finish();
                break;
            }
        }
    }
}
