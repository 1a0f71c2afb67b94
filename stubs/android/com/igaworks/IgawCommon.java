/*
 * Stand-in for the Igaworks SDK (com.igaworks.IgawCommon), which no registry serves.
 * Nothing is reported: user id and sessions are accepted and dropped.
 */
package com.igaworks;

import android.content.Context;

public class IgawCommon {
    public static void setUserId(Context context, String id) {
    }

    public static void startSession(Context context) {
    }

    public static void endSession() {
    }
}
