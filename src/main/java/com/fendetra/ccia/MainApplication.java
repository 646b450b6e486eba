/*
 * Configures process-wide logging and preferences before the cloud library starts. It sets
 * Logger's tag to the app name, turns logging off, and points PreferenceStore at a
 * SharedPreferences file named after the app, then calls Initializer.init.
 */
package com.fendetra.ccia;

import com.seltavel.cloud.core.Initializer;
import app.fido.log.Logger;
import app.fido.log.PreferenceStore;

import android.app.Application;
import android.content.SharedPreferences;

public final class MainApplication extends Application {
    @Override
    public final void onCreate() {
        super.onCreate();
        Logger.tag = getString(R.string.app_name);
        Logger.enabled = false;
        String string = getString(R.string.app_name);
        SharedPreferences previous = PreferenceStore.preferences;
        // Mode 0 is the private mode. Assigning this static field replaces the store for the whole
        // process.
        PreferenceStore.preferences = getSharedPreferences(string, 0);
        try {
            // The cloud library's start-up hook. A failure in init is logged and does not stop
            // start-up.
            Initializer.init(this);
        } catch (NullPointerException e) {
            // NullPointerException is caught before the general Exception because it is also an
            // Exception; each case logs under its own tag from PreferenceStore.decodeString.
            Logger.logError(PreferenceStore.decodeString(-22512, -7180), e.toString());
        } catch (Exception e2) {
            Logger.logError(PreferenceStore.decodeString(-22511, -19097), e2.toString());
        }
    }

    @Override
    public final void onTerminate() {
        super.onTerminate();
        String str = Logger.tag;
    }
}
