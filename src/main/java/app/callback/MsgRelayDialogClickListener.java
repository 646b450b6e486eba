/*
 * Handles dialog button clicks on the message relay screen by closing the activity. The type given
 * at construction picks a switch case, but each case from 0 to 9, and the default, only calls
 * finish. Every type value, unknown ones included, therefore has the same effect, and the clicked
 * button index is never read.
 */
package app.callback;

import android.app.Activity;
import android.content.DialogInterface;

import com.fendetra.ccia.ui.activity.MsgRelayActivity;

import kotlin.jvm.internal.Intrinsics;

public final class MsgRelayDialogClickListener implements DialogInterface.OnClickListener {
    public final int type;
    /**
     * Read on every click; a null value makes each case throw before finish is reached.
     */
    public final MsgRelayActivity activity;

    public MsgRelayDialogClickListener(MsgRelayActivity msgRelayActivity, int i) {
        this.type = i;
        this.activity = msgRelayActivity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        // Every case uses this local, so changing one type's behaviour means editing only its case
        // while the others keep finishing.
        Activity activity = this.activity;
        switch (this.type) {
            case 0:
                int i2 = MsgRelayActivity.NO_FLAG;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.finish();
                break;
            case 1:
                int i3 = MsgRelayActivity.NO_FLAG;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.finish();
                break;
            case 2:
                int i4 = MsgRelayActivity.NO_FLAG;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.finish();
                break;
            case 3:
                int i5 = MsgRelayActivity.NO_FLAG;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.finish();
                break;
            case 4:
                int i6 = MsgRelayActivity.NO_FLAG;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.finish();
                break;
            case 5:
                int i7 = MsgRelayActivity.NO_FLAG;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.finish();
                break;
            case 6:
                int i8 = MsgRelayActivity.NO_FLAG;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.finish();
                break;
            case 7:
                int i9 = MsgRelayActivity.NO_FLAG;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.finish();
                break;
            case 8:
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.finish();
                break;
            case 9:
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.finish();
                break;
            // Types outside 0 to 9, negative ones included, land here and still close the
            // activity.
            default:
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.finish();
                break;
        }
    }
}
