/*
 * Hosts TGalleryEngine, which shows the gallery as a grid. Touch input from the listener view goes
 * to it, its onResume and onPause follow the activity's, and all key events pass to it.
 */
package com.norlerix.art.camera.gallery;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

import com.norlerix.art.camera.Const;
import com.norlerix.art.camera.R;

/**
 * Gallery screen: hosts TGalleryEngine, which does all the work.
 */
public class GalleryActivity extends Activity {
    TGalleryEngine gallery;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        // Const.debug is handed to the engine as its third argument.
        gallery = new TGalleryEngine(this, TGalleryEngine.viewMode.vmGrig, Const.debug);
        gallery.initTouch(findViewById(R.id.listener));
    }

    @Override
    protected void onResume() {
        super.onResume();
        gallery.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        gallery.onPause();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Every key event goes to the engine, and its answer is returned; super.dispatchKeyEvent
        // is never called.
        return gallery.onKeyEvent(event);
    }
}
