/*
 * Dialog button handler that closes the certificate-issue screen. The kind given at construction
 * selects a branch, but each of the five numbered kinds and the default run the same non-null
 * check and then call finish. The pressed button index is ignored. CertIssueResultHandler builds
 * it with kinds 0, 3, 4 and 5 for its error dialogs.
 */
package app.callback;

import android.content.DialogInterface;

import com.fendetra.ccia.ui.activity.CertIssueActivity;

import kotlin.jvm.internal.Intrinsics;

public final class CertIssueDismissListener implements DialogInterface.OnClickListener {

    /**
     * Any value outside 0 to 4 takes the default branch, which behaves the same as the numbered
     * ones.
     */
    public final int kind;

    public final CertIssueActivity activity;

    public CertIssueDismissListener(CertIssueActivity certIssueActivity, int i) {
        this.kind = i;
        this.activity = certIssueActivity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.kind) {
            case 0:
                // The local copy of DEFAULT_STATE is never used afterwards. The check throws if
                // the listener was built with a null activity.
                int i2 = CertIssueActivity.DEFAULT_STATE;
                Intrinsics.checkNotNullParameter(this.activity, "this$0");
                this.activity.finish();
                return;
            case 1:
                int i3 = CertIssueActivity.DEFAULT_STATE;
                Intrinsics.checkNotNullParameter(this.activity, "this$0");
                this.activity.finish();
                return;
            case 2:
                int i4 = CertIssueActivity.DEFAULT_STATE;
                Intrinsics.checkNotNullParameter(this.activity, "this$0");
                this.activity.finish();
                return;
            case 3:
                int i5 = CertIssueActivity.DEFAULT_STATE;
                Intrinsics.checkNotNullParameter(this.activity, "this$0");
                this.activity.finish();
                return;
            case 4:
                int i6 = CertIssueActivity.DEFAULT_STATE;
                Intrinsics.checkNotNullParameter(this.activity, "this$0");
                this.activity.finish();
                return;
            // Kind 5, used for the undecoded-keypad error dialog, lands here.
            default:
                int i7 = CertIssueActivity.DEFAULT_STATE;
                Intrinsics.checkNotNullParameter(this.activity, "this$0");
                this.activity.finish();
                return;
        }
    }
}
