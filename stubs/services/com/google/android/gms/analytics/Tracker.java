/*
 * Stand-in for the analytics service's tracker: it only logs each hit it is sent.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
    public void send(Map<String, String> hit) {
        // Runs at once on the caller's thread, where the real tracker sends hits in the
        // background.
        Log.i("Tracker", "hit: " + hit);
    }
}
