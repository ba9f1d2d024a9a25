/*
 * Robolectric tests for OptionsActivity. They flip each toggle, then read the stored TOptions and
 * the Tracker log back. A second instance is opened to check that the buttons reflect the saved
 * state. Another test checks that the gadget test button starts TestSelfiButtons.
 */
package com.norlerix.art.camera;

import android.content.Intent;
import android.widget.Button;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OptionsActivityTest {

    private static String label(OptionsActivity activity, int id) {
        // Every toggle is a Button whose text shows its current state.
        return ((Button) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void eachToggleFlipsIsSavedAndShowsItsStateWhenOpenedAgain() {
        OptionsActivity activity = Robolectric.buildActivity(OptionsActivity.class).setup().get();
        int[] toggles = {R.id.btn_opt_click_photo, R.id.btn_opt_rotate_capt, R.id.btn_opt_watermark, R.id.btn_opt_hq};
        // Labels expected after one flip. They imply the defaults: tap capture on, rotate capture
        // off, watermark on, high quality off.
        int[] after = {R.string.txt_click_photo_false, R.string.txt_rotate_capture_true,
                R.string.txt_watermark_false, R.string.txt_hq_true};
        assertEquals(activity.getString(R.string.txt_watermark_true), label(activity, R.id.btn_opt_watermark));
        for (int id : toggles) {
            activity.findViewById(id).performClick();
        }
        // The banner panel must hold no views after the toggles.
        assertEquals(0, ((LinearLayout) activity.findViewById(R.id.pnl_banner)).getChildCount());

        TOptions saved = new TOptions();
        saved.Load(activity);
        assertFalse(saved.use_click_photo);
        assertTrue(saved.use_rotate_capture);
        assertFalse(saved.use_watermark);
        assertTrue(saved.use_hq);
        // Each toggle logs one Tracker line in click order, so the fourth line, at index 3, is the
        // high-quality toggle switching on.
        assertTrue(ShadowLog.getLogsForTag("Tracker").get(3).msg.contains("action=hq"));

        // A new instance must read the saved options and show each toggle's flipped label.
        OptionsActivity again = Robolectric.buildActivity(OptionsActivity.class).setup().get();
        for (int i = 0; i < toggles.length; i++) {
            assertEquals(again.getString(after[i]), label(again, toggles[i]));
        }
        again.findViewById(R.id.btn_opt_hq).performClick();
        // Turning high quality back off logs the fifth line with the opposite action.
        assertTrue(ShadowLog.getLogsForTag("Tracker").get(4).msg.contains("action=nq"));
    }

    @Test
    public void testGadgetOpensTheKeyTester() {
        OptionsActivity activity = Robolectric.buildActivity(OptionsActivity.class).setup().get();
        activity.findViewById(R.id.btn_opt_test_gadget).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TestSelfiButtons.class.getName(), next.getComponent().getClassName());
    }
}
