package com.fendetra.android.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.Settings;

import java.util.UUID;

/**
 * Device and caller identities used by the screens: the caller's app id from its return URL, a stable id of this
 * device, and a UUID kept for this installation.
 */
public class Util {

    private static final String PREFS = "deviceInfo";
    private static final String KEY_UUID = "uuid";

    private Util() {
    }

    /**
     * The id of the app that called, from the return URL it gave: the host for an http(s) URL, the scheme for a
     * custom scheme (e.g. "myapp://result" gives "myapp"), and the URL itself when it has neither.
     */
    public static String getAppID(String returnUrl) {
        Uri uri = Uri.parse(returnUrl);
        String scheme = uri.getScheme();
        if (scheme == null) {
            return returnUrl;
        }
        if (scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https")) {
            String host = uri.getHost();
            return host != null ? host : returnUrl;
        }
        return scheme;
    }

    /**
     * A stable id of this device: its ANDROID_ID, or this installation's UUID when the device gives none.
     */
    public static String getUniqueInformation(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidId == null || androidId.isEmpty()) {
            return getDeviceUUID(context);
        }
        return androidId;
    }

    /**
     * A random UUID made on first use and kept in the app's preferences, so it stays the same until the app's data
     * is cleared.
     */
    public static synchronized String getDeviceUUID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String uuid = prefs.getString(KEY_UUID, null);
        if (uuid == null || uuid.isEmpty()) {
            uuid = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_UUID, uuid).apply();
        }
        return uuid;
    }

    /**
     * The advertising id. It comes from Google Play services, which this build does not have, so there is none
     * (null). Callers ignore the result.
     */
    public static String getAdvertiseId(Context context) {
        return null;
    }
}
