package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Stand-in for Google Analytics, which no registry here serves: it hands out trackers that keep
 * the hits they are sent, in memory, and send nothing.
 */
public class GoogleAnalytics {

    private GoogleAnalytics() {
    }

    public static GoogleAnalytics getInstance(Context context) {
        return new GoogleAnalytics();
    }

    /**
     * @param configResId the tracker's XML configuration (not read by the stand-in)
     */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
