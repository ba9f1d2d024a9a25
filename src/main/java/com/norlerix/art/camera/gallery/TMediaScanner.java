/*
 * Asks the system media scanner to index one file path, passing no MIME type and no completion
 * callback, so the call returns at once.
 */
package com.norlerix.art.camera.gallery;

import android.app.Activity;
import android.media.MediaScannerConnection;

/**
 * Tells the media store about a new, changed or deleted file, so other apps see it.
 */
public class TMediaScanner {
    public TMediaScanner(Activity owner, String path) {
        MediaScannerConnection.scanFile(owner.getApplicationContext(), new String[]{path}, null, null);
    }
}
