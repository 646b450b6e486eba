package app.callback;

import android.app.Activity;

/**
 * Posted by UserInfoActivity half a second after the user info went to the cloud client: the
 * screen ends with RESULT_OK, so MainActivity's launcher (ViewCallback 15) does not give the
 * request up. Written from its caller.
 */
public final class PostRunnable implements Runnable {
    public final int kind;
    public final Activity activity;

    public PostRunnable(int kind, Activity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }
}
