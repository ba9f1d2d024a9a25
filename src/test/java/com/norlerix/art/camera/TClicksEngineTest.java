/*
 * Checks TClicksEngine and TButtonsManager. TClicksEngine reads key down/up events fed through
 * addEvent as a press pattern per key and reports a click type on onClicksResult once the key has
 * rested for TIME_DOUBLE_CLICK. TButtonsManager keeps learnt key codes and converts them to and
 * from a comma-separated string. The length of each press is real time slept between down and up.
 * Idling the main looper afterwards runs the engine's delayed checks.
 */
package com.norlerix.art.camera;

import android.os.Looper;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TClicksEngineTest {
    private final TClicksEngine engine = new TClicksEngine();
    private final ArrayList<String> results = new ArrayList<>();

    /**
     * Sleeps between down and up on the test thread; 30 ms reads as a short press and 950 ms as a
     * long one.
     */
    private void press(int code, long holdMs) throws InterruptedException {
        engine.addEvent(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
        Thread.sleep(holdMs);
        engine.addEvent(code, new KeyEvent(KeyEvent.ACTION_UP, code));
    }

    private void settle() {
        // Idles past the double-click window plus a 30 ms margin, so the pending pattern is
        // reported or dropped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(engine.TIME_DOUBLE_CLICK + 30));
    }

    @Test
    public void pressPatternsAreReportedOnceTheKeyRests() throws InterruptedException {
        engine.onClicksResult = (code, type) -> results.add(code + ":" + type);

        press(24, 30);
        settle();
        // Two short presses within the window make one double click, not two singles.
        press(25, 30);
        press(25, 30);
        settle();
        press(24, 950);
        settle();
        // A short press followed at once by a long one is reported as ctShortLong.
        press(24, 30);
        press(24, 950);
        settle();
        assertEquals("[24:ctSingle, 25:ctDouble, 24:ctLong, 24:ctShortLong]", results.toString());
    }

    @Test
    public void otherKeysWaitAndUnknownPatternsAndBackAreDropped() throws InterruptedException {
        engine.onClicksResult = (code, type) -> results.add(code + ":" + type);

        // Pressing key 25 right after 24 still yields only 24's single click; 25 adds no result
        // here.
        press(24, 30);
        press(25, 30);
        settle();
        assertEquals("[24:ctSingle]", results.toString());

        // Two short presses spaced past the double-click window read "SS", which has no type.
        press(24, 30);
        Thread.sleep(engine.TIME_DOUBLE_CLICK + 20);
        press(24, 30);
        settle();
        assertEquals(1, results.size());
        // The dropped pattern leaves nothing pending in items.
        assertTrue(engine.items.isEmpty());

        // The back key produces no result at all.
        press(KeyEvent.KEYCODE_BACK, 30);
        settle();
        assertEquals(1, results.size());
    }

    @Test
    public void learntButtonsAreKeptOnceAndInOrder() {
        TButtonsManager buttons = new TButtonsManager();
        assertTrue(buttons.addCode(3));
        assertTrue(buttons.addCode(17));
        // A code already kept is refused and the list keeps its first order.
        assertFalse(buttons.addCode(3));
        assertEquals("3,17", buttons.getAsString());

        // setFromString appends to the codes already held, skips the duplicate 17, and turns the
        // non-number "x" into 0.
        buttons.setFromString("17,24,x");
        assertEquals("3,17,24,0", buttons.getAsString());
        // After Clear, an empty string loads no codes, and the list prints as empty.
        buttons.Clear();
        buttons.setFromString("");
        assertEquals("", buttons.getAsString());
    }
}
