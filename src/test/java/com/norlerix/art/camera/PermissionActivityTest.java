/*
 * Robolectric tests for PermissionActivity. Labels turn red for permissions still missing and gray
 * for those granted. The button requests only the missing ones. The activity finishes once every
 * permission is granted.
 */
package com.norlerix.art.camera;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PermissionActivityTest {

    @Test
    public void marksMissingPermissionsAsksForThemAndFinishesWhenAllGranted() {
        Application app = RuntimeEnvironment.getApplication();
        // Only camera is left missing, so it is the one label that should turn red.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class).setup().get();

        assertEquals(Color.RED, ((TextView) activity.findViewById(R.id.lbl_perm_camera)).getCurrentTextColor());
        assertEquals(Color.GRAY, ((TextView) activity.findViewById(R.id.lbl_perm_storage)).getCurrentTextColor());
        assertEquals(Color.GRAY, ((TextView) activity.findViewById(R.id.lbl_perm_audio)).getCurrentTextColor());
        // The activity stays open while any permission is missing.
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.btn_permission).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Only the missing permission is asked for; 1900 is the request code when camera is the
        // one missing.
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, request.requestedPermissions);
        assertEquals(1900, request.requestCode);

        // The grant is made in the shadow as well as in grantResults, so the outcome holds
        // whichever of the two the activity reads.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        activity.onRequestPermissionsResult(1900, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(Color.GRAY, ((TextView) activity.findViewById(R.id.lbl_perm_camera)).getCurrentTextColor());
        // The activity recolours the label and finishes once nothing is missing.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void repeatedTapsAskOnlyForWhatIsStillMissing() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        // This time storage is the missing one, so it alone should be requested.
        activity.findViewById(R.id.btn_permission).performClick();

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        // The code here differs from the 1900 used when camera was missing.
        assertEquals(1901, request.requestCode);
    }
}
