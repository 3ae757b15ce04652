// Replacement for Google Analytics, which no registry here serves and whose service is gone.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    public static GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /** Hits are logged as they are sent, so there is nothing to dispatch later. */
    public void setLocalDispatchPeriod(int seconds) {}

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }
}
