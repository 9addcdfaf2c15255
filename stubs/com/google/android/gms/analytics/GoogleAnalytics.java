// Stand-in for Google Analytics (play-services-analytics is not served): hands out trackers that only
// log their hits locally. Nothing is sent anywhere.
package com.google.android.gms.analytics;

import android.content.Context;

public final class GoogleAnalytics {
    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null)
            instance = new GoogleAnalytics();
        return instance;
    }

    /**
     * The configuration resource (tracking id etc.) is not read: there is nowhere to send to.
     */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
