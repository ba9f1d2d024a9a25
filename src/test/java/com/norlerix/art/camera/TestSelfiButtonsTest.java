/*
 * Checks TestSelfiButtons, an activity that logs each key event it receives as a numbered row in
 * panel_list. Once a visible row exists it hides the instructions and shows the clear button. On
 * start and after each clear, an injected Enter adds two hidden rows that do not count in the
 * numbering. Clearing empties the list and brings the instructions back, and btn_close finishes
 * the activity.
 */
package com.norlerix.art.camera;

import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class TestSelfiButtonsTest {

    /**
     * Reads the text of one labelled field inside a log row.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Waits for the Enter that clear_log injects 300 ms on to take focus: two hidden rows. */
    private static void waitForInjectedEnter(LinearLayout list) {
        // Both injected rows must exist before keys are sent, so the numbering below starts from
        // them.
        Wait.until(() -> list.getChildCount() == 2);
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.item_bar).getVisibility());
    }

    @Test
    public void eachKeyEventAddsARowClearEmptiesTheLogAndCloseFinishes() {
        TestSelfiButtons activity = Robolectric.buildActivity(TestSelfiButtons.class).setup().get();
        LinearLayout list = activity.findViewById(R.id.panel_list);
        View instructions = activity.findViewById(R.id.panel_instruction);
        View clear = activity.findViewById(R.id.btn_clear);
        assertEquals(View.VISIBLE, instructions.getVisibility());
        assertEquals(View.GONE, clear.getVisibility());
        waitForInjectedEnter(list);
        // The hidden rows do not count as log entries.
        assertTrue(activity.is_log_empty());

        // A volume-up press and release give a "Key Down" row and a "Key Up" row, both with code
        // 24.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
        // A held volume key: down, its long-press repeat, up.
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN);
        activity.dispatchKeyEvent(down);
        // A repeat with FLAG_LONG_PRESS gives a second "Key Down" row and a "Long Press" row.
        activity.dispatchKeyEvent(KeyEvent.changeTimeRepeat(down, 500, 1, KeyEvent.FLAG_LONG_PRESS));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN));
        // Called directly, so the row says "Multiple" with the camera key code 27.
        activity.onKeyMultiple(KeyEvent.KEYCODE_CAMERA, 2, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CAMERA));

        // Two hidden rows plus seven visible ones make 9 children.
        assertEquals(9, list.getChildCount());
        String[][] rows = {{"1)", "24", "Key Down"}, {"2)", "24", "Key Up"}, {"3)", "25", "Key Down"},
                {"4)", "25", "Key Down"}, {"5)", "25", "Long Press"}, {"6)", "25", "Key Up"}, {"7)", "27", "Multiple"}};
        for (int i = 0; i < rows.length; i++) {
            // Offset by 2 to skip the hidden rows.
            View row = list.getChildAt(i + 2);
            assertEquals(rows[i][0], text(row, R.id.lbl_index));
            assertEquals(rows[i][1], text(row, R.id.lbl_code));
            assertEquals(rows[i][2], text(row, R.id.lbl_title));
            assertEquals(View.VISIBLE, row.findViewById(R.id.item_bar).getVisibility());
        }
        // Child 6 is the fifth visible row, the long press, whose bar takes COLOR_KEY_LONG.
        View longPress = list.getChildAt(6).findViewById(R.id.item_bar);
        assertEquals(TestSelfiButtons.COLOR_KEY_LONG, ((ColorDrawable) longPress.getBackground()).getColor());
        assertEquals(View.GONE, instructions.getVisibility());
        assertEquals(View.VISIBLE, clear.getVisibility());

        clear.performClick();
        assertEquals(0, list.getChildCount());
        assertEquals(View.VISIBLE, instructions.getVisibility());
        assertEquals(View.GONE, clear.getVisibility());
        waitForInjectedEnter(list);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CAMERA));
        // Numbering starts again at 1 after a clear.
        assertEquals("1)", text(list.getChildAt(2), R.id.lbl_index));
        assertEquals(View.VISIBLE, list.getChildAt(2).findViewById(R.id.item_bar).getVisibility());

        activity.findViewById(R.id.btn_close).performClick();
        assertTrue(activity.isFinishing());
    }
}
