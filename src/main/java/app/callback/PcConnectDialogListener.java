/*
 * Dialog button handler for PcConnectActivity. Kind 0 asks for the notification permission through
 * the activity's permission launcher. Kinds 1, 2 and any other kind finish the screen.
 */
package app.callback;

import android.content.DialogInterface;

import com.fendetra.ccia.ui.activity.PcConnectActivity;

import kotlin.jvm.internal.Intrinsics;

public final class PcConnectDialogListener implements DialogInterface.OnClickListener {

    public final int kind;

    public final PcConnectActivity activity;

    public PcConnectDialogListener(PcConnectActivity pcConnectActivity, int i) {
        this.kind = i;
        this.activity = pcConnectActivity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.kind) {
            case 0:
                int i2 = PcConnectActivity.DEFAULT_FLAGS;
                Intrinsics.checkNotNullParameter(this.activity, "this$0");
                // The grant or denial is delivered to the callback registered with the launcher,
                // not to this listener.
                this.activity.permissionLauncher.launch("android.permission.POST_NOTIFICATIONS");
                return;
            case 1:
                int i3 = PcConnectActivity.DEFAULT_FLAGS;
                Intrinsics.checkNotNullParameter(this.activity, "this$0");
                // The button index is ignored; every finishing kind closes the screen the same
                // way.
                this.activity.finish();
                return;
            case 2:
                int i4 = PcConnectActivity.DEFAULT_FLAGS;
                Intrinsics.checkNotNullParameter(this.activity, "this$0");
                this.activity.finish();
                return;
            default:
                // This branch skips reading DEFAULT_FLAGS, which changes nothing observable here.
                Intrinsics.checkNotNullParameter(this.activity, "this$0");
                this.activity.finish();
                return;
        }
    }
}
