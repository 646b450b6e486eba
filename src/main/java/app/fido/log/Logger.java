package app.fido.log;

import android.util.Log;

/**
 * Log helper of the ccia app, written from its callers. Lines go to logcat under the app's tag (set
 * by MainApplication), prefixed by the caller's tag, and only while logging is enabled.
 */
public final class Logger {
    public static String tag = "";
    public static boolean enabled = true;
    public static boolean sanitizeEnabled;

    public static void println(int priority, String tag, String subTag, String text) {
        if (enabled) {
            Log.println(priority, tag, subTag + " : " + text);
        }
    }

    // Keeps a message on one log line.
    public static String sanitize(String text) {
        return text.replace('\r', ' ').replace('\n', ' ');
    }

    public static void log(String subTag, String text) {
        println(Log.ERROR, tag, subTag, sanitizeEnabled ? sanitize(text) : text);
    }

    public static void error(String subTag, String text) {
        log(subTag, text);
    }

    public static void print(String subTag, String text) {
        log(subTag, text);
    }

    public static void logError(String subTag, String text) {
        log(subTag, text);
    }

    public static void debug(String subTag, String text) {
        println(Log.DEBUG, tag, subTag, sanitizeEnabled ? sanitize(text) : text);
    }
}
