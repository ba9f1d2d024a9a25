/*
 * Checks the two background save tasks. TTaskSaveBitmapGL takes the next frame rendered by a
 * MyGPUImage, turns it by the given angle, stamps an optional watermark and writes a JPEG.
 * TTaskSaveBitmapHQ filters a full-size bitmap and writes it, with or without the mark. Each test
 * starts a task with execute() and records what onComplete hands back. It then pumps the main
 * looper through Wait.until until that callback or the task's FINISHED status shows up. Native
 * graphics mode makes the saved files decode into real pixels that can be sampled.
 */
package com.norlerix.art.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;

import com.norlerix.art.camera.filters.MyGPUImage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import jp.co.cyberagent.android.gpuimage.GPUImageSepiaFilter;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaveTasksTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Decodes the watermark drawable anew on each call, so each task gets its own bitmap.
     */
    private Bitmap watermark() {
        return BitmapFactory.decodeResource(context.getResources(), R.drawable.watermark001);
    }

    /**
     * Averages the three channels of one pixel into 0..255; the tests read above 150 as part of
     * the mark and below 30 as the black background.
     */
    private static int brightness(Bitmap bmp, int x, int y) {
        int c = bmp.getPixel(x, y);
        return (Color.red(c) + Color.green(c) + Color.blue(c)) / 3;
    }

    @Test
    public void glCaptureSavesTheNextFrameRotatedWithWatermark() throws Exception {
        GLSurfaceView view = new GLSurfaceView(context);
        // Gives the view a 400x300 size, which the captured frame takes on; after the 90 degree
        // turn the file must be 300 wide and 400 tall.
        view.layout(0, 0, 400, 300);
        MyGPUImage image = new MyGPUImage();
        image.setGLSurfaceView(view);
        File out = new File(folder.getRoot(), "gl.jpg");
        // A one-element array lets the lambda below store the reported path.
        String[] done = {null};

        TTaskSaveBitmapGL task = new TTaskSaveBitmapGL();
        // 90 is the rotation in degrees; a 400x300 frame turned by it becomes 300x400.
        task.setup(image, out.getPath(), 90, watermark());
        task.onComplete = name -> done[0] = name;
        task.execute();
        Wait.until(() -> done[0] != null);

        assertEquals(out.getPath(), done[0]);
        Bitmap saved = BitmapFactory.decodeFile(out.getPath());
        assertEquals(300, saved.getWidth());
        assertEquals(400, saved.getHeight());
        // The mark sits 25 px from the bottom-right corner of the dark frame.
        assertTrue(brightness(saved, 256, 370) > 150);
        // A point far from the corner stays as dark as the empty frame.
        assertTrue(brightness(saved, 100, 100) < 30);
    }

    @Test
    public void glSaveIsReportedOnlyOnceTheFrameIsWritten() throws Exception {
        // No view: the frame comes when the renderer draws it below.
        MyGPUImage image = new MyGPUImage();
        File out = new File(folder.getRoot(), "late.jpg");
        String[] done = {null};
        TTaskSaveBitmapGL task = new TTaskSaveBitmapGL();
        task.setup(image, out.getPath(), 0, null);
        task.onComplete = name -> done[0] = name;
        task.execute();
        // The task's background work ends before any frame exists, so FINISHED alone must not mean
        // the file was reported.
        Wait.until(() -> task.getStatus() == AsyncTask.Status.FINISHED);
        assertNull(done[0]);

        // Driving the renderer by hand on a 40x30 surface produces the frame the task waits for;
        // with angle 0 the saved file keeps width 40.
        image.mRenderer.onSurfaceCreated(null, null);
        image.mRenderer.onSurfaceChanged(null, 40, 30);
        image.mRenderer.onDrawFrame(null);
        Wait.until(() -> done[0] != null);
        assertEquals(40, BitmapFactory.decodeFile(done[0]).getWidth());
    }

    @Test
    public void hqSaveFiltersThePictureWithOrWithoutWatermark() throws Exception {
        Bitmap picture = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLACK);
        File marked = new File(folder.getRoot(), "hq1.jpg");
        File plain = new File(folder.getRoot(), "hq2.jpg");
        // Counts reports across all three tasks, so a report from the failing third task would
        // push it to 3.
        int[] done = {0};

        TTaskSaveBitmapHQ task = new TTaskSaveBitmapHQ();
        task.setup(picture, watermark(), marked.getPath(), new GPUImageSepiaFilter(), context);
        task.onComplete = name -> done[0]++;
        task.execute();
        TTaskSaveBitmapHQ task2 = new TTaskSaveBitmapHQ();
        task2.setup(picture.copy(Bitmap.Config.ARGB_8888, false), null, plain.getPath(), new GPUImageSepiaFilter(), context);
        task2.onComplete = name -> done[0]++;
        task2.execute();
        // A picture that can't be written is not reported as saved.
        TTaskSaveBitmapHQ task3 = new TTaskSaveBitmapHQ();
        // The folder "none" is never created, so writing this file fails.
        task3.setup(picture.copy(Bitmap.Config.ARGB_8888, false), null, folder.getRoot() + "/none/hq3.jpg", new GPUImageSepiaFilter(), context);
        task3.onComplete = name -> done[0]++;
        task3.execute();
        // Waits for the two good reports and for the third task to end, so a late third report
        // would still be seen by the next assertion.
        Wait.until(() -> done[0] >= 2 && task3.getStatus() == AsyncTask.Status.FINISHED);
        assertEquals(2, done[0]);

        Bitmap saved = BitmapFactory.decodeFile(marked.getPath());
        assertEquals(640, saved.getWidth());
        assertEquals(480, saved.getHeight());
        // 590,450 lies near the bottom-right corner of the 640x480 picture, where the mark is
        // drawn; the unmarked file stays dark there even after sepia.
        assertTrue(brightness(saved, 590, 450) > 150);
        assertTrue(brightness(BitmapFactory.decodeFile(plain.getPath()), 590, 450) < 30);
    }
}
