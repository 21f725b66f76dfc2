package com.weltanix.opinionsapp;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * The app's Application: MainApplication plus the analytics tracker that the screens share.
 */
public class AnalyticsApplication extends MainApplication {

    private static final String TRACKING_ID = "UA-0000000-1";

    private Tracker mTracker;

    /**
     * Made on first use and kept for the life of the process.
     */
    public synchronized Tracker getDefaultTracker() {
        if (mTracker == null) {
            mTracker = GoogleAnalytics.getInstance(this).newTracker(TRACKING_ID);
        }
        return mTracker;
    }
}
