package app.messaging.token;

import android.view.View;

/**
 * View binding of PcConnectActivity's layout (2131492907), written from its callers: the root, the app bar binding,
 * the connect button, the connect-code field and the countdown text.
 */
public final class ActivityBinding {
    public final View root;
    public final Object toolbar;
    public final Object button;
    public final Object editText;
    public final Object timerText;

    public ActivityBinding(View root, Object toolbar, Object button, Object editText, Object timerText) {
        this.root = root;
        this.toolbar = toolbar;
        this.button = button;
        this.editText = editText;
        this.timerText = timerText;
    }
}
