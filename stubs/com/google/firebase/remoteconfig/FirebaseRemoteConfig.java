/*
 * STAND-IN for com.google.firebase:firebase-config's FirebaseRemoteConfig (see com.google.firebase.FirebaseApp for
 * why the real one is not used). Only what the code calls (ccia's MainActivity and PasscodeActivity2 start checks):
 * getInstance, setConfigSettingsAsync and fetchAndActivate. There is no Remote Config server, so a fetch brings no
 * new values and activates nothing: fetchAndActivate completes with false.
 */
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;

    /** The settings in force; they pace fetches, of which this stand-in makes none. */
    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();

    private FirebaseRemoteConfig() {
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
        return Tasks.forResult(null);
    }

    public Task<Boolean> fetchAndActivate() {
        return Tasks.forResult(false);
    }
}
