package app.callback;

import android.view.View;

import com.fendetra.ccia.R;
import com.fendetra.ccia.ui.activity.CloudCertListActivity;

/**
 * The cloud client's completion of a certificate job started from CloudCertListActivity's list
 * (ToolbarHolder kind 13: 0 register, 1 PIN change, 2 delete, 4 unlock): the progress goes, a
 * dialog titled with the operation says it is done, and its OK closes the screen. Written from its
 * callers (notes/F: the DoneRunnable that CloudCertCallback casts to).
 */
public final class SuccessCallback implements Runnable {
    public final CloudCertListActivity activity;
    public final int kind;

    public SuccessCallback(CloudCertListActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void run() {
        activity.dismissSecondaryDialog();
        activity.setProgressVisibility(View.GONE);
        PasscodeActivity2.showSimpleDialog(activity, activity.mOperation.getTitle(), activity.getString(R.string.ccia_cloud_done),
                (dialog, which) -> activity.finish(), null, null, 116);
    }
}
