package com.fendetra.android.util;

import android.os.Build;

import java.io.File;

/**
 * Checks of the device the app runs on.
 */
public class DeviceManager {

    /** Places where an installed su binary or root manager is found on rooted devices. */
    private static final String[] ROOT_PATHS = {
            "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sd/xbin/su", "/system/bin/failsafe/su",
            "/data/local/su", "/data/local/bin/su", "/data/local/xbin/su", "/su/bin/su", "/system/app/Superuser.apk"
    };

    private DeviceManager() {
    }

    /**
     * True when the device looks rooted: its system was signed with test keys, or an su binary (or Superuser app)
     * is present.
     */
    public static boolean checkRootingDevice() {
        String tags = Build.TAGS;
        if (tags != null && tags.contains("test-keys")) {
            return true;
        }
        for (String path : ROOT_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
