// Stand-in for the analytics library's HitBuilders, written from the app's calls.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Builders of the hit parameters that Tracker.send takes.
 */
public class HitBuilders {

    /**
     * A screen view hit.
     */
    public static class ScreenViewBuilder {

        public Map<String, String> build() {
            Map<String, String> hit = new HashMap<>();
            hit.put("&t", "screenview");
            return hit;
        }
    }
}
