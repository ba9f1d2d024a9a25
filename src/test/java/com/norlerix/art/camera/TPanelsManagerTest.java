/*
 * Checks TPanelsManager, which keeps submenus and their marker views by the order they are added.
 * That order gives the index passed to submenu_show and submenu_toogle. Only one submenu is shown
 * at a time, together with the black bar view passed to the constructor. A main-looper timer
 * closes a submenu that has gone idle, and toolbars are cycled through an empty state. Each test
 * gets a fresh activity and manager from the instance fields.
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

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TPanelsManagerTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final View blackBar = new View(activity);
    private final TPanelsManager panels = new TPanelsManager(activity, true, blackBar);

    /**
     * Returns the drawable resource the background was created from, which tells the active marker
     * apart from the main one.
     */
    private int background(View v) {
        return shadowOf(v.getBackground()).getCreatedFromResId();
    }

    @Test
    public void oneSubmenuIsOpenAtATimeWithItsMarkerAndTheBlackBar() {
        View effects = new View(activity), collage = new View(activity);
        View markEffects = new View(activity), markCollage = new View(activity);
        panels.add_submenu(effects);
        panels.add_submenu(collage);
        panels.add_submenu_marker(markEffects);
        panels.add_submenu_marker(markCollage);
        // Added submenus and the black bar start hidden.
        assertEquals(View.GONE, effects.getVisibility());
        assertEquals(View.GONE, blackBar.getVisibility());

        // Toggling a closed submenu opens it, shows the bar and marks its marker active.
        panels.submenu_toogle(0);
        assertEquals(View.VISIBLE, effects.getVisibility());
        assertEquals(View.VISIBLE, blackBar.getVisibility());
        assertEquals(R.drawable.button_background_active, background(markEffects));

        // Showing another submenu hides the first and moves the active background to the new
        // marker.
        panels.submenu_show(1, true);
        assertEquals(View.GONE, effects.getVisibility());
        assertEquals(View.VISIBLE, collage.getVisibility());
        assertEquals(View.VISIBLE, blackBar.getVisibility());
        assertEquals(R.drawable.button_background_main, background(markEffects));
        assertEquals(R.drawable.button_background_active, background(markCollage));

        // Toggling the open submenu closes it and hides the bar as well.
        panels.submenu_toogle(1);
        assertEquals(View.GONE, collage.getVisibility());
        assertEquals(View.GONE, blackBar.getVisibility());
        assertFalse(panels.is_submenu_visible());
    }

    @Test
    public void anIdleSubmenuClosesAfterSixSecondsButNotWhileUsed() {
        View effects = new View(activity);
        panels.add_submenu(effects);
        // Records the current time as the last action, so the idle check below finds the menu in
        // use.
        panels.iddle_register_action();
        panels.submenu_show(0, true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertTrue(panels.is_submenu_visible());

        // A last action time of zero looks long past, so the next idle check closes the submenu.
        panels._last_action_time = 0;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertFalse(panels.is_submenu_visible());
        assertEquals(View.GONE, effects.getVisibility());
    }

    @Test
    public void toolbarsCycleThroughTheEmptyOne() {
        View tools = new View(activity);
        panels.add_toolbar(tools);
        // After this call with one toolbar added, no toolbar is shown.
        panels.init_default_toolbar(5);
        assertEquals(View.GONE, tools.getVisibility());
        panels.goto_next_toolbar();
        assertEquals(View.VISIBLE, tools.getVisibility());
        // A second step wraps back to the empty state and hides the toolbar again.
        panels.goto_next_toolbar();
        assertEquals(View.GONE, tools.getVisibility());
    }
}
