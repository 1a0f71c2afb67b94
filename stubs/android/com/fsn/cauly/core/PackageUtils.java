/*
 * Stand-in for the Cauly ad SDK (com.fsn.cauly.core.PackageUtils), which no registry serves.
 */
package com.fsn.cauly.core;

import android.content.Context;

public class PackageUtils {
    /**
     * The path of the app's own apk, or null when it is unknown.
     */
    public static String getApkPath(Context context) {
        if (context == null || context.getApplicationInfo() == null) {
            return null;
        }
        return context.getApplicationInfo().sourceDir;
    }
}
