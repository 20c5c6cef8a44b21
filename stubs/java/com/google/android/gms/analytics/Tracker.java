// Stand-in for the analytics tracker: each hit sent is written to the Android log, nothing leaves the device.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
    private final String propertyId;
    private String screenName;

    Tracker(String propertyId) {
        this.propertyId = propertyId;
    }

    /** Sets the screen that the following hits belong to. */
    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    /** Sends a hit built by HitBuilders. */
    public void send(Map<String, String> hit) {
        Log.i("Analytics", propertyId + " screen=" + screenName + " " + hit);
    }
}
