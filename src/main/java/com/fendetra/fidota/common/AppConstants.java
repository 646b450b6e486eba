package com.fendetra.fidota.common;

/**
 * The user name of the current operation, as the app reads it; it is held by Constants.
 */
public class AppConstants {

    public static String getUserName() {
        return Constants.getUserName();
    }
}
