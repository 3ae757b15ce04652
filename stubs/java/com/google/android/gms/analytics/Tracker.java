// Replacement for Google Analytics' tracker: with no service to send to, each hit is logged with
// all its fields.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class Tracker {
    private final String trackingId;
    private String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Map<String, String> fields = new LinkedHashMap<>(hit);
        fields.put("trackingId", trackingId);
        fields.put("screenName", screenName);
        Log.i("Analytics", "hit " + fields);
    }
}
