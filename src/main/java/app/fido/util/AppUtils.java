/*
 * Stateless helpers used by the screens: formatting, package and version lookup, IDs and tags,
 * Base64 and dp conversion, analytics events sent through AnalyticsHolder, and intent launching.
 * openUrl and sendEmail both go through startActivitySafely, which shows an alert dialog instead
 * of crashing when no app handles the intent. getVersionName reads its value through the defaulted
 * package lookup.
 */
package app.fido.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;

import androidx.appcompat.app.AlertDialog;

import com.fendetra.ccia.R;

import analytics.AnalyticsHolder;

import app.fido.log.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;

public final class AppUtils {
    public static final String TAG;
    public static final AppUtils INSTANCE = new AppUtils();

    static {
        // TAG is the simple class name and is used as the log tag on the error paths below.
        String simpleName = AppUtils.class.getSimpleName();
        Intrinsics.checkNotNullExpressionValue(simpleName, "getSimpleName(...)");
        TAG = simpleName;
    }

    /**
     * A new SimpleDateFormat is built on each call, so no formatter state is shared between
     * threads; the device's default locale decides localized month and day names.
     */
    public static String formatDate(Date date, String pattern) {
        Intrinsics.checkNotNullParameter(pattern, "pattern");
        String formatted = new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
        Intrinsics.checkNotNullExpressionValue(formatted, "format(...)");
        return formatted;
    }

    /**
     * Bridge for Kotlin default arguments. Bit 2 of mask replaces packageName with the caller's
     * own package, and bit 4 replaces flags with 0. For example, getVersionName passes mask 4, so
     * its package name is kept and flags becomes 0.
     */
    public static PackageInfo getPackageInfo$default(AppUtils appUtils, Context context, String packageName, int flags, int mask) {
        if ((mask & 2) != 0) {
            packageName = context.getPackageName();
        }
        if ((mask & 4) != 0) {
            flags = 0;
        }
        appUtils.getClass();
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(packageName, "packageName");
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo = null;
        if (packageManager != null) {
            try {
                // API 33 and later use the PackageInfoFlags overload; older releases take the int
                // flags directly.
                packageInfo = Build.VERSION.SDK_INT >= 33
                        ? packageManager.getPackageInfo(packageName, PackageManager.PackageInfoFlags.of(flags))
                        : packageManager.getPackageInfo(packageName, flags);
            } catch (PackageManager.NameNotFoundException e) {
                // Package not installed: the result stays null.
            }
        }
        // Null when there is no PackageManager or when the package is not installed.
        return packageInfo;
    }

    public static String generateUuid() {
        String string = UUID.randomUUID().toString();
        Intrinsics.checkNotNullExpressionValue(string, "toString(...)");
        return string;
    }

    // Strips the scheme, takes the first path segment (ignoring trailing empty ones) and appends "_ANDROID".
    public static String getFirstPathSegmentTag(String s) {
        if (s.contains("://")) {
            s = s.substring(s.indexOf("://") + 3);
            Intrinsics.checkNotNullExpressionValue(s, "substring(...)");
        }
        Pattern pattern = Pattern.compile("/");
        Intrinsics.checkNotNullExpressionValue(pattern, "compile(...)");
        Matcher matcher = pattern.matcher(s);
        List list;
        // With no slash, the whole string is the single segment.
        if (!matcher.find()) {
            list = CollectionsKt.listOf(s.toString());
        } else {
            // This manual split on "/" keeps empty segments, so "a//b/" gives ["a","","b",""].
            ArrayList segments = new ArrayList<>(10);
            int start = 0;
            do {
                segments.add(s.subSequence(start, matcher.start()).toString());
                start = matcher.end();
            } while (matcher.find());
            segments.add(s.subSequence(start, s.length()).toString());
            list = segments;
        }
        // Scans from the end and keeps the list only up to the last non-empty segment, the way
        // String.split drops trailing empties: ["a","","b",""] becomes ["a","","b"].
        Collection collection = CollectionsKt.emptyList();
        ListIterator iterator = list.listIterator(list.size());
        while (iterator.hasPrevious()) {
            if (((String) iterator.previous()).length() != 0) {
                collection = CollectionsKt.take(list, iterator.nextIndex() + 1);
                break;
            }
        }
        String[] parts = (String[]) collection.toArray(new String[0]);
        return parts[0] + "_ANDROID";
    }

    public static String getDataDir(Context activity) {
        String dataDir = activity.getApplicationInfo().dataDir;
        Intrinsics.checkNotNull(dataDir);
        return dataDir;
    }

    public static String base64Decode(String encodedData) {
        Intrinsics.checkNotNullParameter(encodedData, "encodedData");
        byte[] bytesDecode;
        try {
            // Flags 11 are URL_SAFE | NO_WRAP | NO_PADDING (8+2+1), so the input is read in the
            // URL-safe alphabet, with "-" and "_" and no "=" padding required.
            bytesDecode = Base64.decode(encodedData, 11);
        } catch (Exception e) {
            Logger.error(TAG, e.toString());
            e.printStackTrace();
            bytesDecode = null;
        }
        // Malformed input is logged and gives an empty string instead of an exception.
        if (bytesDecode != null) {
            return new String(bytesDecode, Charsets.UTF_8);
        }
        return "";
    }

    /**
     * Multiplies by the display density and rounds to the nearest int. For example, 16 dp at
     * density 2.625 is 42.0, giving 42, and at density 1.5 it gives 24.
     */
    public static int dpToPx(Context activity, int i) {
        float px = i * activity.getResources().getDisplayMetrics().density;
        // Math.round would quietly return 0 for NaN, so a NaN product is rejected here instead.
        if (Float.isNaN(px)) {
            throw new IllegalArgumentException("Cannot round NaN value.");
        }
        return Math.round(px);
    }

    /**
     * Logs the standard screen_view event with the screen_name and screen_class parameters.
     */
    public static void logScreenView(String name, String className) {
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(className, "className");
        Bundle bundle = new Bundle();
        bundle.putString("screen_name", name);
        bundle.putString("screen_class", className);
        AnalyticsHolder.getAnalytics().logEvent("screen_view", bundle);
    }

    /**
     * Sends select_item with item_id, item_name and content_type; AuthCodeFragment uses it to
     * record a certificate import.
     */
    public static void logSelectItem(String id, String name, String contentType) {
        Intrinsics.checkNotNullParameter(id, "id");
        Intrinsics.checkNotNullParameter(name, "name");
        Bundle bundle = new Bundle();
        bundle.putString("item_id", id);
        bundle.putString("item_name", name);
        bundle.putString("content_type", contentType);
        AnalyticsHolder.getAnalytics().logEvent("select_item", bundle);
    }

    // True when the string holds no run of three or more ascending consecutive characters.
    public static boolean hasNoConsecutiveRun(String str) {
        // Each step looks at a window of three characters; diff and nextDiff are both -1 when each
        // character is one above the one before. For "x123", i=3 sees '1','2','3', so run becomes
        // 3, longestRun becomes 3 and the result is false. For "1324", no window has two -1 steps,
        // so the result is true.
        int length = str.length();
        int longestRun = 0;
        // run starts at 2 because each match extends a pair that is already ascending.
        int run = 2;
        for (int i = 2; i < length; i++) {
            int diff = str.charAt(i - 2) - str.charAt(i - 1);
            int nextDiff = str.charAt(i - 1) - str.charAt(i);
            if (diff == -1 && diff == nextDiff) {
                run++;
                if (longestRun <= run) {
                    longestRun = run;
                }
            } else {
                // Any break resets the count, so only unbroken runs matter. A descending run such
                // as "321" has diff 1 and never counts.
                run = 2;
            }
        }
        // Strings shorter than three characters skip the loop and return true.
        return longestRun < 3;
    }

    /** Hides the soft keyboard of the activity's focused view (CertIssueActivity's editor actions). */
    public static void hideKeyboard(Activity activity) {
        // With no focused view there is no window token to close, so nothing happens.
        android.view.View focus = activity.getCurrentFocus();
        if (focus != null) {
            android.view.inputmethod.InputMethodManager imm = (android.view.inputmethod.InputMethodManager)
                    activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public static void openUrl(Context context, String url) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(url, "url");
        // An empty URL does nothing. Otherwise ACTION_VIEW lets the system pick a handler for the
        // URI's scheme.
        if (url.length() == 0) {
            return;
        }
        startActivitySafely(context, new Intent("android.intent.action.VIEW", Uri.parse(url)));
    }

    public static void sendEmail(Context context, String address, String subject) {
        Intrinsics.checkNotNullParameter(context, "context");
        // The recipient is wrapped in a one-element array because EXTRA_EMAIL expects a String[];
        // the body text is fixed.
        String[] addresses = {address};
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("text/plain");
        intent.putExtra("android.intent.extra.EMAIL", addresses);
        intent.putExtra("android.intent.extra.SUBJECT", subject);
        intent.putExtra("android.intent.extra.TEXT", "본문 내용");
        startActivitySafely(context, intent);
    }

    /**
     * startActivity throws ActivityNotFoundException when no app handles the intent. That case is
     * caught, logged and reported in an alert rather than crashing the caller.
     */
    public static void startActivitySafely(Context context, Intent intent) {
        Intrinsics.checkNotNullParameter(context, "context");
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.error(TAG, e.toString());
            e.printStackTrace();
            // On this path the context is cast to Activity, so callers pass an Activity. An
            // activity that is already finishing gets no dialog.
            if (((Activity) context).isFinishing()) {
                return;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(android.R.string.dialog_alert_title);
            builder.setMessage(R.string.alert_no_activity);
            // An OK button with a null listener only dismisses the dialog.
            builder.setPositiveButton(android.R.string.ok, null);
            builder.create().show();
        }
    }

    public final String getVersionName(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        String packageName = context.getPackageName();
        Intrinsics.checkNotNullExpressionValue(packageName, "getPackageName(...)");
        // Mask 4 keeps the given package name and sets flags to 0.
        PackageInfo packageInfo$default = getPackageInfo$default(this, context, packageName, 0, 4);
        String str = packageInfo$default != null ? packageInfo$default.versionName : null;
        return str == null ? "0.0.0.0" : str;
    }
}
