/*
 * Stand-in for the Cauly ad SDK (com.fsn.cauly.blackdragoncore.utils.Logger), which no registry
 * serves. Writes to the Android log.
 */
package com.fsn.cauly.blackdragoncore.utils;

import android.util.Log;

public class Logger {
    public static void log(LogLevel level, String message) {
        Log.d("Cauly", level + ": " + message);
    }
}
