/*
 * Stand-in for the device's input system (Robolectric shadow): the host drops injected events, so
 * an injected key event is handed, in order, to the resumed activity on the main thread.
 */
package com.norlerix.art.camera.stubs;

import android.app.Activity;
import android.hardware.input.InputManagerGlobal;
import android.os.Handler;
import android.os.Looper;
import android.view.InputEvent;
import android.view.KeyEvent;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInputManagerGlobal;

@Implements(value = InputManagerGlobal.class, isInAndroidSdk = false, minSdk = 34)
public class ShadowKeyInjection extends ShadowInputManagerGlobal {
    @Implementation
    protected boolean injectInputEvent(InputEvent event, int mode) {
        if (!(event instanceof KeyEvent)) {
            return false;
        }
        // The mode is ignored: this returns before any activity sees the event, even for modes
        // where the real call waits for it to finish.
        new Handler(Looper.getMainLooper()).post(() -> {
            for (Activity activity : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED)) {
                activity.dispatchKeyEvent((KeyEvent) event);
            }
        });
        return true;
    }
}
