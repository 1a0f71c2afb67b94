/*
 * Stand-in for Google Analytics (com.google.android.gms.analytics.GoogleAnalytics). The served
 * play-services-analytics 8.4.0, the last with this API, fails at run time beside
 * play-services-basement 17. Nothing is sent anywhere: each Tracker keeps the hits it was given.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /**
     * A tracker for the given tracker configuration resource (an xml resource id).
     */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
