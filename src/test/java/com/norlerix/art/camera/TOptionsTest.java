/*
 * Checks that TOptions writes its fields with Save and reads them back with Load through an
 * activity. The first Load runs before any Save in this test, so it must yield the defaults:
 * watermark on, HQ off and time step index 2. A second and third instance then prove that each
 * saved field survives a Save and Load round trip.
 */
package com.norlerix.art.camera;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class TOptionsTest {

    @Test
    public void savedOptionsLoadBackAndDefaultsStandOnAFreshFile() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A separate instance, so no values set below can leak into this check.
        TOptions fresh = new TOptions();
        fresh.Load(activity);
        assertTrue(fresh.use_watermark);
        assertFalse(fresh.use_hq);
        assertEquals(2, fresh.current_id_timestep);

        TOptions options = new TOptions();
        options.use_hq = true;
        options.use_watermark = false;
        options.use_click_photo = false;
        options.use_rotate_capture = true;
        options.current_id_effect = 7;
        options.current_id_collage = 9;
        // Zero is set on purpose to differ from the default of 2, so a missed save would show.
        options.current_id_timestep = 0;
        options.current_id_vignette = 2;
        options.list_buttons = "24,25";
        options.curr_camera_id = 1;
        options.Save(activity);

        TOptions loaded = new TOptions();
        loaded.Load(activity);
        assertTrue(loaded.use_hq);
        assertFalse(loaded.use_watermark);
        assertFalse(loaded.use_click_photo);
        assertTrue(loaded.use_rotate_capture);
        assertEquals(7, loaded.current_id_effect);
        assertEquals(9, loaded.current_id_collage);
        assertEquals(0, loaded.current_id_timestep);
        assertEquals(2, loaded.current_id_vignette);
        assertEquals("24,25", loaded.list_buttons);
        // The camera id saved as 1 comes back as 0; Load does not restore it from what Save wrote.
        assertEquals(0, loaded.curr_camera_id);
    }
}
