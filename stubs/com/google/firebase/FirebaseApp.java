/*
 * STAND-IN for com.google.firebase:firebase-common's FirebaseApp. The real Firebase libraries are served, but they
 * need the project's google-services values (app id, API key), which the tree does not have, and their token,
 * installation and config calls go to Google's servers, which no run here may reach. Only what the code uses:
 * the default app of this process and its application context.
 */
package com.google.firebase;

import android.app.ActivityThread;
import android.app.Application;
import android.content.Context;

public class FirebaseApp {
    private static FirebaseApp instance;

    private final Context applicationContext;

    private FirebaseApp(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    /** The default app, made for the running Application on first use. */
    public static synchronized FirebaseApp getInstance() {
        if (instance == null) {
            Application application = ActivityThread.currentApplication();
            if (application == null) {
                throw new IllegalStateException("Default FirebaseApp is not initialized in this process");
            }
            instance = new FirebaseApp(application.getApplicationContext());
        }
        return instance;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }
}
