/*
 * Stores the path of libCloud_Android_Core.so under the app data lib folder in
 * InnerNativeLibraryPath, but only if the file exists.
 */
package com.seltavel.cloud.core;

import android.content.Context;

import java.io.File;

public class Initializer {
public static String InnerNativeLibraryPath;

public static void init(Context ctx) {
    String global = ctx.getApplicationInfo().dataDir + "/lib/libCloud_Android_Core.so";
    File fd = new File(global);
    if (fd.exists()) {
        InnerNativeLibraryPath = global;
    }
}
}
