package com.norlerix.art.camera;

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

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void eachKeyEventAddsARowClearEmptiesTheLogAndCloseFinishes() {
        TestSelfiButtons activity = Robolectric.buildActivity(TestSelfiButtons.class).setup().get();
        LinearLayout list = activity.findViewById(R.id.panel_list);
        View instructions = activity.findViewById(R.id.panel_instruction);
        View clear = activity.findViewById(R.id.btn_clear);
        assertEquals(View.VISIBLE, instructions.getVisibility());
        assertEquals(View.GONE, clear.getVisibility());

        // The Enter that clear_log injects to take focus: its rows are hidden and not counted.
        activity.onKeyDown(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        activity.onKeyUp(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        assertEquals(2, list.getChildCount());
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.item_bar).getVisibility());
        assertTrue(activity.is_log_empty());

        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
        KeyEvent camera = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CAMERA);
        activity.onKeyLongPress(KeyEvent.KEYCODE_CAMERA, camera);
        activity.onKeyMultiple(KeyEvent.KEYCODE_CAMERA, 2, camera);

        assertEquals(6, list.getChildCount());
        String[][] rows = {{"1)", "24", "Key Down"}, {"2)", "24", "Key Up"},
                {"3)", "27", "Long Press"}, {"4)", "27", "Multiple"}};
        for (int i = 0; i < rows.length; i++) {
            View row = list.getChildAt(i + 2);
            assertEquals(rows[i][0], text(row, R.id.lbl_index));
            assertEquals(rows[i][1], text(row, R.id.lbl_code));
            assertEquals(rows[i][2], text(row, R.id.lbl_title));
            assertEquals(View.VISIBLE, row.findViewById(R.id.item_bar).getVisibility());
        }
        assertEquals(View.GONE, instructions.getVisibility());
        assertEquals(View.VISIBLE, clear.getVisibility());

        clear.performClick();
        assertEquals(0, list.getChildCount());
        assertEquals(View.VISIBLE, instructions.getVisibility());
        assertEquals(View.GONE, clear.getVisibility());

        activity.findViewById(R.id.btn_close).performClick();
        assertTrue(activity.isFinishing());
    }
}
