/*
 * Checks TTimeLine. Start fires onStart and the first onEvent at once, then one onEvent every step
 * on the main looper, with onStep progress calls in between. After the last event it fires onEnd
 * and clears busy. The file also checks TComposition's table of step times and TUIRotate.
 * TUIRotate turns its icons to the UI angle and asks for a photo after the device is turned and
 * brought back to 0.
 */
package com.norlerix.art.camera;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TTimeLineTest {

    @Test
    public void firesEveryEventStepApartWithProgressAndEnds() {
        TTimeLine line = new TTimeLine(3, 1000);
        // The first event fires at start, so three events 1000 ms apart take (3 - 1) * 1000 = 2000
        // ms.
        assertEquals(2000, line.getTotalTime());
        ArrayList<String> log = new ArrayList<>();
        int[] lastTotal = {-1};
        line.timelineEvents = new TTimeLine.ITimelineEvents() {
            public void onStep(int curr_step, int complete) {
                // The reported completion never goes back.
                assertTrue(complete >= lastTotal[0]);
                lastTotal[0] = complete;
            }

            public void onEvent(int index_event, int events_total) {
                log.add("event " + index_event + "/" + events_total);
            }

            public void onStart() {
                log.add("start");
            }

            public void onEnd() {
                log.add("end");
            }
        };
        line.Start();
        assertTrue(line.busy);
        assertEquals("[start, event 0/3]", log.toString());
        // 1050 ms brings the second event, with 50 ms to spare.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1050));
        assertEquals("[start, event 0/3, event 1/3]", log.toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals("[start, event 0/3, event 1/3, event 2/3, end]", log.toString());
        assertFalse(line.busy);
        // Completion has reached at least 90 by the end.
        assertTrue(lastTotal[0] >= 90);
    }

    @Test
    public void noneOrOneEventTakesNoTimeAndFiresNoExtraEvent() {
        // Zero or one event give a total of 0 ms.
        assertEquals(0, new TTimeLine(0, 1000).getTotalTime());
        TTimeLine line = new TTimeLine(1, 1000);
        assertEquals(0, line.getTotalTime());
        ArrayList<Integer> events = new ArrayList<>();
        line.timelineEvents = new TTimeLine.ITimelineEvents() {
            public void onStep(int curr_step, int complete) {
            }

            public void onEvent(int index_event, int events_total) {
                events.add(index_event);
            }

            public void onStart() {
            }

            public void onEnd() {
            }
        };
        line.Start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // A single event fires once at start, and the line is no longer busy without any wait.
        assertEquals("[0]", events.toString());
        assertFalse(line.busy);
    }

    @Test
    public void stepLabelsGiveMilliseconds() {
        // getStepMSByIndex works without an activity.
        TComposition composition = new TComposition(null);
        int[] expected = {0, 700, 1000, 2000, 3000, 4000, 5000, 10000};
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], composition.getStepMSByIndex(i));
        }
        // Indexes below the table give its first value, 0, and indexes above give its last, 10000.
        assertEquals(0, composition.getStepMSByIndex(-5));
        assertEquals(10000, composition.getStepMSByIndex(99));
    }

    @Test
    public void rotateAndBackAsksForAPhotoAndIconsFollowTheAngle() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TUIRotate rotate = new TUIRotate(activity);
        View icon = new View(activity);
        rotate.add_item(icon);
        // set_ui_angle turns every added item to that angle.
        rotate.set_ui_angle(90);
        assertEquals(90f, icon.getRotation(), 0f);

        // Turning to 90 and back to 0 asks for a photo.
        rotate.insert(0);
        rotate.insert(90);
        assertFalse(rotate.isNeedPhoto());
        rotate.insert(0);
        assertTrue(rotate.isNeedPhoto());
        // After that, a turn to 270 and then to 180 asks for none.
        rotate.insert(270);
        assertFalse(rotate.isNeedPhoto());
        rotate.insert(180);
        assertFalse(rotate.isNeedPhoto());
    }
}
