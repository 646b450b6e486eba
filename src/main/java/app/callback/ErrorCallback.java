package app.callback;

import android.view.View;

import com.fendetra.ccia.ui.activity.CloudCertListActivity;

import java.util.function.Consumer;

/**
 * The cloud client's error of a certificate job started from CloudCertListActivity's list
 * (ToolbarHolder kind 13): the progress goes and the error is shown through handleCloudError under
 * the operation's title. Written from its callers (notes/F: the ErrorConsumer that
 * CloudCertCallback casts to).
 */
public final class ErrorCallback implements Consumer<Exception> {
    public final CloudCertListActivity activity;
    public final int kind;

    public ErrorCallback(CloudCertListActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void accept(Exception exception) {
        activity.dismissSecondaryDialog();
        activity.setProgressVisibility(View.GONE);
        activity.handleCloudError(exception, activity.mOperation.getTitle(), null);
    }
}
