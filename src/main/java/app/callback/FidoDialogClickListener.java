/*
 * Handles button clicks on the FIDO screen's dialogs, with the behaviour picked by an integer type
 * given at construction. Every type closes the activity. Type 2 first opens the system security
 * settings screen through the Settings.ACTION_SECURITY_SETTINGS action and then closes it. The
 * dialog and the clicked button index are ignored, so one listener can serve positive and negative
 * buttons alike.
 */
package app.callback;

import android.content.DialogInterface;
import android.content.Intent;

import com.fendetra.ccia.ui.activity.FidoActivity;

import kotlin.jvm.internal.Intrinsics;

public final class FidoDialogClickListener implements DialogInterface.OnClickListener {
    /**
     * Selects the branch in onClick; types 0 to 17 have their own cases, and any other value,
     * negative ones included, falls to the default, which also only finishes.
     */
    public final int type;
    public final FidoActivity activity;

    /**
     * The type must match the dialog being built; for example FidoResultCallback passes 14 for the
     * dialog it shows when no result came back, which closes the activity on click.
     */
    public FidoDialogClickListener(FidoActivity fidoActivity, int i) {
        this.type = i;
        this.activity = fidoActivity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.type) {
            case 0:
                int i2 = FidoActivity.STATE_NONE;
                // Throws if the stored activity is null, so a listener built with null fails on
                // the first click rather than earlier.
                Intrinsics.checkNotNullParameter(this.activity, "this$0");
                this.activity.finish();
                break;
            case 1:
                int i3 = FidoActivity.STATE_NONE;
                Intrinsics.checkNotNullParameter(this.activity, "this$0");
                this.activity.finish();
                break;
            case 2:
                int i4 = FidoActivity.STATE_NONE;
                Intrinsics.checkNotNullParameter(this.activity, "this$0");
                // The settings screen is launched before the activity finishes; because this
                // activity is then gone, backing out of settings does not return to it.
                this.activity.startActivity(new Intent("android.settings.SECURITY_SETTINGS"));
                this.activity.finish();
                break;
            case 3:
                int i5 = FidoActivity.STATE_NONE;
                Intrinsics.checkNotNullParameter(this.activity, "this$0");
                this.activity.finish();
                break;
            case 4:
                int i6 = FidoActivity.STATE_NONE;
                Intrinsics.checkNotNullParameter(this.activity, "this$0");
                this.activity.finish();
                break;
            case 5:
                int i7 = FidoActivity.STATE_NONE;
                Intrinsics.checkNotNullParameter(this.activity, "this$0");
                this.activity.finish();
                break;
            case 6:
                int i8 = FidoActivity.STATE_NONE;
                Intrinsics.checkNotNullParameter(this.activity, "this$0");
                this.activity.finish();
                break;
            case 7:
                int i9 = FidoActivity.STATE_NONE;
                Intrinsics.checkNotNullParameter(this.activity, "this$0");
                this.activity.finish();
                break;
            case 8:
                int i10 = FidoActivity.STATE_NONE;
                Intrinsics.checkNotNullParameter(this.activity, "this$0");
                this.activity.finish();
                break;
            case 9:
                int i11 = FidoActivity.STATE_NONE;
                Intrinsics.checkNotNullParameter(this.activity, "this$0");
                this.activity.finish();
                break;
            case 10:
                int i12 = FidoActivity.STATE_NONE;
                Intrinsics.checkNotNullParameter(this.activity, "this$0");
                this.activity.finish();
                break;
            case 11:
                int i13 = FidoActivity.STATE_NONE;
                Intrinsics.checkNotNullParameter(this.activity, "this$0");
                this.activity.finish();
                break;
            case 12:
                int i14 = FidoActivity.STATE_NONE;
                Intrinsics.checkNotNullParameter(this.activity, "this$0");
                this.activity.finish();
                break;
            case 13:
                int i15 = FidoActivity.STATE_NONE;
                Intrinsics.checkNotNullParameter(this.activity, "this$0");
                this.activity.finish();
                break;
            case 14:
                int i16 = FidoActivity.STATE_NONE;
                Intrinsics.checkNotNullParameter(this.activity, "this$0");
                this.activity.finish();
                break;
            case 15:
                int i17 = FidoActivity.STATE_NONE;
                Intrinsics.checkNotNullParameter(this.activity, "this$0");
                this.activity.finish();
                break;
            case 16:
                int i18 = FidoActivity.STATE_NONE;
                Intrinsics.checkNotNullParameter(this.activity, "this$0");
                this.activity.finish();
                break;
            case 17:
                int i19 = FidoActivity.STATE_NONE;
                Intrinsics.checkNotNullParameter(this.activity, "this$0");
                this.activity.finish();
                break;
            // Unknown type codes end up here and still close the activity, so a wrong code cannot
            // leave the dialog without a way out.
            default:
                Intrinsics.checkNotNullParameter(this.activity, "this$0");
                this.activity.finish();
                break;
        }
    }
}
