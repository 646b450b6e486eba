package app.callback;

import com.fendetra.ccia.ui.activity.CloudCertListActivity;

import java.util.function.Consumer;

/**
 * CloudCertListActivity's list callbacks: kind 2 takes the list result (a Boolean, from
 * CertListConsumer or the local list) and shows the list or its empty text; kind 3 takes the
 * client's error and shows it under the operation's title. Written from its callers.
 */
public final class ExportCallback implements Consumer {
    public final CloudCertListActivity activity;
    public final int kind;

    public ExportCallback(CloudCertListActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void accept(Object value) {
        if (kind == 2) {
            activity.updateListVisibility();
        } else {
            new ErrorCallback(activity, kind).accept((Exception) value);
        }
    }
}
