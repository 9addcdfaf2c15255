// Stand-in for Google Analytics' Tracker: writes each hit to the log instead of sending it.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
    private static final String TAG = "Analytics";

    Tracker() {
    }

    public void send(Map<String, String> params) {
        Log.d(TAG, "hit not sent (no analytics): " + params);
    }
}
