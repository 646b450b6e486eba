/*
 * Dialog button handler that closes PasswordIdActivity. The constructor's kind picks a branch, yet
 * each of the five numbered kinds and the default run the same non-null check and then call
 * finish. The pressed button index is never read.
 */
package app.callback;

import android.content.DialogInterface;

import com.fendetra.ccia.ui.activity.PasswordIdActivity;

import kotlin.jvm.internal.Intrinsics;

public final class PasswordIdDismissListener implements DialogInterface.OnClickListener {

    /**
     * Any value outside 0 to 4 falls to the default branch, with identical behaviour.
     */
    public final int kind;

    public final PasswordIdActivity activity;

    public PasswordIdDismissListener(PasswordIdActivity passwordIdActivity, int i) {
        this.kind = i;
        this.activity = passwordIdActivity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.kind) {
            case 0:
                // The local copy of DEFAULT_FLAG is unused. The check throws if the listener was
                // built with a null activity.
                int i2 = PasswordIdActivity.DEFAULT_FLAG;
                Intrinsics.checkNotNullParameter(this.activity, "this$0");
                this.activity.finish();
                return;
            case 1:
                int i3 = PasswordIdActivity.DEFAULT_FLAG;
                Intrinsics.checkNotNullParameter(this.activity, "this$0");
                this.activity.finish();
                return;
            case 2:
                int i4 = PasswordIdActivity.DEFAULT_FLAG;
                Intrinsics.checkNotNullParameter(this.activity, "this$0");
                this.activity.finish();
                return;
            case 3:
                int i5 = PasswordIdActivity.DEFAULT_FLAG;
                Intrinsics.checkNotNullParameter(this.activity, "this$0");
                this.activity.finish();
                return;
            case 4:
                int i6 = PasswordIdActivity.DEFAULT_FLAG;
                Intrinsics.checkNotNullParameter(this.activity, "this$0");
                this.activity.finish();
                return;
            default:
                int i7 = PasswordIdActivity.DEFAULT_FLAG;
                Intrinsics.checkNotNullParameter(this.activity, "this$0");
                this.activity.finish();
                return;
        }
    }
}
