package common;

import app.callback.PasscodeActivity2;
import app.fido.log.Logger;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

/**
 * Completion of the Remote Config fetch that the start checks run (kind 11: PasscodeActivity2, kind
 * 12: MainActivity), written from its callers: it logs whether new values were activated.
 */
public final class ConfigListener implements OnCompleteListener<Boolean> {
    public final int kind;
    public final PasscodeActivity2 activity;
    public final FirebaseRemoteConfig config;

    public ConfigListener(int kind, PasscodeActivity2 activity, FirebaseRemoteConfig config) {
        this.kind = kind;
        this.activity = activity;
        this.config = config;
    }

    @Override
    public final void onComplete(Task<Boolean> task) {
        if (task.isSuccessful()) {
            Logger.log(activity.logTag, "Config params updated: " + task.getResult());
        } else {
            Logger.log(activity.logTag, "Config fetch failed");
        }
    }
}
