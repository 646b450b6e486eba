package app.fido.log;

import android.content.SharedPreferences;

/**
 * The ccia app's shared preferences, opened by MainApplication, written from its callers. Values are
 * kept as strings; booleans are read back with Boolean.parseBoolean.
 */
public final class PreferenceStore {
    public static SharedPreferences preferences;

    public static void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public static void putBoolean(String key, boolean value) {
        putString(key, String.valueOf(value));
    }

    public static String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    // A hidden string: its table is not in the tree, so no text comes back.
    public static String decodeString(int id, int key) {
        return null;
    }
}
