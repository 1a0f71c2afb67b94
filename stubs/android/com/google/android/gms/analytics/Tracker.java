/*
 * Stand-in for Google Analytics (com.google.android.gms.analytics.Tracker); see GoogleAnalytics
 * for why. send() keeps each hit, with the current screen name under "screenName", so a test can
 * read the hits back with getSentHits().
 */
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
    private final List<Map<String, String>> sentHits = new ArrayList<>();
    private String screenName;

    Tracker() {
    }

    public synchronized void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public synchronized void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(params);
        if (screenName != null && !hit.containsKey("screenName")) {
            hit.put("screenName", screenName);
        }
        sentHits.add(Collections.unmodifiableMap(hit));
    }

    public synchronized List<Map<String, String>> getSentHits() {
        return new ArrayList<>(sentHits);
    }
}
