/*
 * Stand-in for Crashlytics (com.crashlytics.android.Crashlytics; the Fabric repository that
 * served it is gone). Reports nothing: messages and exceptions go to the Android log only.
 */
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
    private static final String TAG = "Crashlytics";

    public Crashlytics() {
    }

    public static void log(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void logException(Throwable throwable) {
        Log.w(TAG, "logged exception", throwable);
    }
}
