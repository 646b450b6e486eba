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

import com.fendetra.ccia.R;
import com.fendetra.ccia.ui.activity.CertMoveActivity;
import com.google.android.gms.internal.measurement.g0_2;
import com.google.android.gms.internal.measurement.l0_2;
import com.google.android.gms.internal.measurement.x1_2;

import analytics.AnalyticsHolder;

import app.callback.PasscodeActivity2;
import app.fido.log.Logger;

import d4.EmptyList;
import d4.i_2;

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

import p4.Intrinsics;

import x4.Charsets;
import x4.k_2;

public final class AppUtils {
    public static final String TAG;
    public static final AppUtils INSTANCE = new AppUtils();

    static {
        String simpleName = AppUtils.class.getSimpleName();
        Intrinsics.e(simpleName, "getSimpleName(...)");
        TAG = simpleName;
    }

    public static String formatDate(Date date, String pattern) {
        Intrinsics.f(pattern, "pattern");
        String formatted = new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
        Intrinsics.e(formatted, "format(...)");
        return formatted;
    }

    /**
     * Mask bit 2 means the package name defaults to this app and bit 4 means the flags default to
     * 0.
     */
    public static PackageInfo getPackageInfo$default(AppUtils appUtils, Context context, String packageName, int flags, int mask) {
        if ((mask & 2) != 0) {
            packageName = context.getPackageName();
        }
        if ((mask & 4) != 0) {
            flags = 0;
        }
        appUtils.getClass();
        Intrinsics.f(context, "context");
        Intrinsics.f(packageName, "packageName");
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo = null;
        if (packageManager != null) {
            try {
                // API 33 and later need the PackageInfoFlags overload; older versions take plain
                // int flags.
                packageInfo = Build.VERSION.SDK_INT >= 33
                        ? packageManager.getPackageInfo(packageName, PackageManager.PackageInfoFlags.of(flags))
                        : packageManager.getPackageInfo(packageName, flags);
            } catch (PackageManager.NameNotFoundException e) {
                // Package not installed: the result stays null.
            }
        }
        return packageInfo;
    }

    public static String generateUuid() {
        String string = UUID.randomUUID().toString();
        Intrinsics.e(string, "toString(...)");
        return string;
    }

    // Strips the scheme, takes the first path segment (ignoring trailing empty ones) and appends "_ANDROID".
    public static String getFirstPathSegmentTag(String s) {
        if (k_2.w(s, "://")) {
            s = s.substring(k_2.A(s, "://", 0, false, 6) + 3);
            Intrinsics.e(s, "substring(...)");
        }
        Pattern pattern = Pattern.compile("/");
        Intrinsics.e(pattern, "compile(...)");
        k_2.G(0);
        Matcher matcher = pattern.matcher(s);
        List list;
        if (!matcher.find()) {
            list = x1_2.s(s.toString());
        } else {
            ArrayList segments = new ArrayList<>(10);
            int start = 0;
            do {
                segments.add(s.subSequence(start, matcher.start()).toString());
                start = matcher.end();
            } while (matcher.find());
            segments.add(s.subSequence(start, s.length()).toString());
            list = segments;
        }
        Collection collection = EmptyList.a;
        ListIterator iterator = list.listIterator(list.size());
        while (iterator.hasPrevious()) {
            if (((String) iterator.previous()).length() != 0) {
                // Keeps segments up to the last non-empty one, so "a/b//" keeps ["a", "b"].
                collection = i_2.n0(iterator.nextIndex() + 1, list);
                break;
            }
        }
        String[] parts = (String[]) collection.toArray(new String[0]);
        return t0.a_2.m(new StringBuilder(), parts[0], "_ANDROID");
    }

    public static String getDataDir(PasscodeActivity2 activity) {
        String dataDir = activity.getApplicationInfo().dataDir;
        Intrinsics.c(dataDir);
        return dataDir;
    }

    /**
     * Returns an empty string when decoding fails; the flags select the URL-safe alphabet without
     * padding or line breaks.
     */
    public static String base64Decode(String encodedData) {
        Intrinsics.f(encodedData, "encodedData");
        byte[] bytesDecode;
        try {
            bytesDecode = Base64.decode(encodedData, 11);
        } catch (Exception e) {
            Logger.error(TAG, e.toString());
            e.printStackTrace();
            bytesDecode = null;
        }
        if (bytesDecode != null) {
            // The decoded bytes are read with the charset from x4.Charsets.
            return new String(bytesDecode, Charsets.a);
        }
        return "";
    }

    /**
     * Rounds to the nearest pixel, for example 10 dp at density 2.75 gives 27.5, which rounds to
     * 28.
     */
    public static int dpToPx(CertMoveActivity activity, int i) {
        float px = i * activity.getResources().getDisplayMetrics().density;
        if (Float.isNaN(px)) {
            throw new IllegalArgumentException("Cannot round NaN value.");
        }
        return Math.round(px);
    }

    public static void logScreenView(String name, String className) {
        Intrinsics.f(name, "name");
        Intrinsics.f(className, "className");
        Bundle bundle = new Bundle();
        bundle.putString("screen_name", name);
        bundle.putString("screen_class", className);
        l0_2 measurement = AnalyticsHolder.getAnalytics().a;
        measurement.b(new g0_2(measurement, null, "screen_view", bundle, false));
    }

    public static void logSelectItem(String id, String name, String contentType) {
        Intrinsics.f(id, "id");
        Intrinsics.f(name, "name");
        Bundle bundle = new Bundle();
        bundle.putString("item_id", id);
        bundle.putString("item_name", name);
        bundle.putString("content_type", contentType);
        l0_2 measurement = AnalyticsHolder.getAnalytics().a;
        measurement.b(new g0_2(measurement, null, "select_item", bundle, false));
    }

    // True when the string holds no run of three or more ascending consecutive characters.
    public static boolean hasNoConsecutiveRun(String str) {
        int length = str.length();
        int longestRun = 0;
        // A match at position i means the characters at i-2, i-1 and i are each one apart, so the
        // first match gives a run of three.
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
                run = 2;
            }
        }
        return longestRun < 3;
    }

    public static void openUrl(Context context, String url) {
        Intrinsics.f(context, "context");
        Intrinsics.f(url, "url");
        // An empty URL is ignored instead of opening a viewer with nothing to show.
        if (url.length() == 0) {
            return;
        }
        startActivitySafely(context, new Intent("android.intent.action.VIEW", Uri.parse(url)));
    }

    public static void sendEmail(Context context, String address, String subject) {
        Intrinsics.f(context, "context");
        String[] addresses = {address};
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("plain/text");
        intent.putExtra("android.intent.extra.EMAIL", addresses);
        intent.putExtra("android.intent.extra.SUBJECT", subject);
        intent.putExtra("android.intent.extra.TEXT", "본문 내용");
        startActivitySafely(context, intent);
    }

    /**
     * If no app can handle the intent, an alert is shown instead of crashing. The cast assumes the
     * context is an Activity.
     */
    public static void startActivitySafely(Context context, Intent intent) {
        Intrinsics.f(context, "context");
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.error(TAG, e.toString());
            e.printStackTrace();
            // A finishing activity cannot show the dialog, so only the error is logged.
            if (((Activity) context).isFinishing()) {
                return;
            }
            I4.i_2 builder = new I4.i_2(context);
            g.c_2 params = (g.c_2) builder.b;
            params.d = params.a.getText(android.R.string.dialog_alert_title);
            params.f = params.a.getText(R.string.alert_no_activity);
            params.g = params.a.getText(android.R.string.ok);
            params.h = null;
            builder.a().show();
        }
    }

    public final String getVersionName(Context context) {
        Intrinsics.f(context, "context");
        String packageName = context.getPackageName();
        Intrinsics.e(packageName, "getPackageName(...)");
        PackageInfo packageInfo$default = getPackageInfo$default(this, context, packageName, 0, 4);
        String str = packageInfo$default != null ? packageInfo$default.versionName : null;
        return str == null ? "0.0.0.0" : str;
    }
}
