/*
 * Provides one helper that blocks a test until a condition holds, running the main looper
 * meanwhile so results posted by background threads arrive.
 */
package com.norlerix.art.camera;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Runs the main looper until background work that reports to it is done. */
public class Wait {
    /**
     * Polls for up to 30 s of real time, idling the main looper between checks so posted callbacks
     * run; the 5 ms sleep lets worker threads advance.
     */
    public static void until(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) fail("timed out");
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // One last idle runs anything posted along with the final result before the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
