package com.solvovia.skinnednavbar;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * Classe pour accéder au tracker GA
 */
public class SkinnedNavBarApplication extends Application {
    // The following line should be changed to include the correct property id.
    private static final String PROPERTY_ID = "UA-00000000-0";

    // Pour le tracking avec GA
    private Tracker tracker;

    /**
     * Synchronized so that concurrent first calls create only one tracker. Later calls return the
     * same instance.
     */
    synchronized public Tracker getTracker() {
        if (tracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            tracker = analytics.newTracker(PROPERTY_ID);
        }

        return tracker;
    }
}
