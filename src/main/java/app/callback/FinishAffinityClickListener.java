/*
 * Handles a dialog button click by closing the passcode screen together with every activity below
 * it in the same task that shares its affinity, using Activity.finishAffinity. The type stored at
 * construction selects a switch case. All cases, 0 to 9 and the default, do the same thing, so any
 * type value behaves identically.
 */
package app.callback;

import android.app.Activity;
import android.content.DialogInterface;

import kotlin.jvm.internal.Intrinsics;

public final class FinishAffinityClickListener implements DialogInterface.OnClickListener {
    public final int type;
    public final PasscodeActivity2 activity;

    /**
     * The activity is held for the dialog's lifetime; because finishAffinity closes more than this
     * one screen, this listener belongs only on dialogs meant to close that whole stack.
     */
    public FinishAffinityClickListener(PasscodeActivity2 passcodeActivity2, int i) {
        this.type = i;
        this.activity = passcodeActivity2;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        Activity activity = this.activity;
        switch (this.type) {
            case 0:
                // Throws if the stored activity is null; the clicked button index is never
                // consulted.
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.finishAffinity();
                break;
            case 1:
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.finishAffinity();
                break;
            case 2:
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.finishAffinity();
                break;
            case 3:
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.finishAffinity();
                break;
            case 4:
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.finishAffinity();
                break;
            case 5:
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.finishAffinity();
                break;
            case 6:
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.finishAffinity();
                break;
            case 7:
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.finishAffinity();
                break;
            case 8:
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.finishAffinity();
                break;
            case 9:
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.finishAffinity();
                break;
            default:
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.finishAffinity();
                break;
        }
    }
}
