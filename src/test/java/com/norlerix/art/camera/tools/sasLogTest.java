/*
 * Checks that UI clicks reach the analytics tracker by reading each sent hit back from the log
 * that the Tracker stub writes under its tag. Empty or absent fields are expected to be left out,
 * and clicks made while logging is disabled are expected to send nothing.
 */
package com.norlerix.art.camera.tools;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class sasLogTest {

    /**
     * Turns the static switch back on so that later tests in the same run still log.
     */
    @After
    public void enable() {
        sasLog.enabled = true;
    }

    @Test
    public void clicksReachTheAppTrackerWithOnlyTheFieldsGiven() {
        sasLog.uiClick(sasLog.CAT_OPTIONS, sasLog.ACT_WATERMARK, sasLog.getOnOff(false), sasLog.NO_VALUE);
        sasLog.uiClick(sasLog.CAT_MAIN, "", sasLog.BTN_CAPTURE, sasLog.getBoolNumber(true));
        sasLog.enabled = false;
        sasLog.uiClick(sasLog.CAT_MAIN, sasLog.ACT_HQ, "", 5);

        List<ShadowLog.LogItem> hits = ShadowLog.getLogsForTag("Tracker");
        assertEquals(2, hits.size());
        assertTrue(hits.get(0).msg.contains("category=options"));
        assertTrue(hits.get(0).msg.contains("label=off"));
        assertFalse(hits.get(0).msg.contains("value"));
        assertTrue(hits.get(1).msg.contains("value=1"));
        assertFalse(hits.get(1).msg.contains("action"));
    }
}
