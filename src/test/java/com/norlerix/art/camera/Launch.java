/*
 * Smoke run of app launch: with all three permissions granted and one back and one front camera
 * registered, builds MainActivity. It then draws its window into a bitmap and writes that as a
 * PNG, failing only if nothing was written.
 */
package com.norlerix.art.camera;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: launches the camera screen on a device with a back and a front camera and all
 * permissions granted, and writes a picture of the screen to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
    @Test
    public void launcherShowsTheCameraScreen() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        // The loop index is both camera id and facing: 0 is CameraInfo.CAMERA_FACING_BACK and 1 is
        // CAMERA_FACING_FRONT.
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id;
            ShadowCamera.addCameraInfo(id, info);
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Wait.until(() -> true);

        View screen = activity.getWindow().getDecorView();
        // createBitmap needs a non-zero width and height, so this relies on setup() having laid
        // the window out.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // The path is relative to the working directory; it is made absolute so that the printed
        // path can be opened.
        File file = new File("target/screen.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Camera screen: " + file);
        // Checks only that some bytes were written, not what the screen shows.
        assertTrue(file.length() > 0);
    }
}
