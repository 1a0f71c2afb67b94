/*
 * Stand-in for Google Analytics (com.google.android.gms.analytics.HitBuilders); see
 * GoogleAnalytics for why. A built hit is a plain map with its kind under "hitType".
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {
    public static class ScreenViewBuilder {
        public Map<String, String> build() {
            Map<String, String> hit = new HashMap<>();
            hit.put("hitType", "screenview");
            return hit;
        }
    }
}
