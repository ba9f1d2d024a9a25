/*
 * Sends debug text to the Android log under one fixed tag.
 */
package com.norlerix.art.camera.tools;

import android.util.Log;

@SuppressWarnings({"unused", "WeakerAccess", "SpellCheckingInspection"})
public class sasGraphics {
    private static final String TAG = "sas-Graphics";

    // Logs at debug priority only; this class offers no other level.
    public static void log(String txt) {Log.d(TAG, txt);}

}
