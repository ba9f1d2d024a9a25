/*
 * Creates one analytics Tracker when the process starts and keeps it in a static field, reached
 * through tracker(), with isTrackerExists to check it first.
 */
package com.norlerix.art.camera;

import android.app.Application;

import com.google.android.gms.analytics.Tracker;

/**
 * The application: creates the analytics tracker that sasLog sends its events through.
 */
public class MyApp extends Application {
    /**
     * Stays null until onCreate runs.
     */
    private static Tracker mTracker = null;

    @Override
    public void onCreate() {
        super.onCreate();
        mTracker = new Tracker();
    }

    public static boolean isTrackerExists() {
        return mTracker != null;
    }

    public static Tracker tracker() {
        return mTracker;
    }
}
