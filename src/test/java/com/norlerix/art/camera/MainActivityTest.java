/*
 * Robolectric tests that drive MainActivity through clicks, orientation callbacks and key events
 * against two shadowed cameras. Each test checks saved files in the storage folder, paths the
 * media scanner recorded, views, and options read back through TOptions. setUp grants permissions
 * and registers both cameras before each test. tearDown resets static state shared between tests.
 * The helpers start the activity, list saved photos, wait for scans and store options before a
 * test's activity starts.
 */
package com.norlerix.art.camera;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlerix.art.camera.filters.TFiltersManager;
import com.norlerix.art.camera.gallery.GalleryActivity;
import com.norlerix.art.camera.stubs.ShadowCameraPicture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.time.Duration;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageVignetteFilter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same folder string the gallery test expects as the intent extra.
     */
    private final File folder = new File(TComposition.getStorageFolder(""));

    @Before
    public void setUp() {
        // All three permissions are granted here, so start() reaches the camera; a test that needs
        // one missing denies it afterwards.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO);
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id;
            // Back camera at 90 degrees, front at 270; the rotation tests' expected sizes and
            // halves follow from these two numbers.
            info.orientation = id == 0 ? 90 : 270;
            ShadowCamera.addCameraInfo(id, info);
        }
    }

    @After
    public void tearDown() {
        // Camera infos and TCollageEngine.useBorder are static, so without this reset they would
        // carry into the next test; the border tests change useBorder.
        ShadowCamera.clearCameraInfo();
        TCollageEngine.useBorder = false;
    }

    static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the tasks already posted to the main looper, so work the activity queued while
        // starting has finished before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private File[] saved() {
        // listFiles gives null when the folder is missing. Callers index element 0, so they must
        // first wait for a photo, or they get an out-of-bounds error.
        File[] files = folder.listFiles();
        return files == null ? new File[0] : files;
    }

    /** Waits until count photos are saved and handed to the media store. */
    private void waitForPhotos(int count) {
        // Paths pile up for the whole test, which is why the tap test resets the scanner before
        // counting again.
        Wait.until(() -> ShadowMediaScannerConnection.getSavedPaths().size() >= count);
    }

    private static int brightness(Bitmap bmp, int x, int y) {
        int c = bmp.getPixel(x, y);
        // Mean of the three channels with integer division, from 0 to 255: (255 + 255 + 0) / 3 =
        // 170.
        return (Color.red(c) + Color.green(c) + Color.blue(c)) / 3;
    }

    private static void setOptions(boolean watermark, boolean hq, int collage, int timestep) {
        // The activity is only created, to give a Context for loading and saving; it never resumes
        // or opens a camera.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
        TOptions options = new TOptions();
        // Loading first keeps the stored values of the fields not set here.
        options.Load(activity);
        options.use_watermark = watermark;
        options.use_hq = hq;
        options.current_id_collage = collage;
        options.current_id_timestep = timestep;
        // Saved before start() builds the tested activity, which then reads these values. The
        // collage and time-step arguments are ids, not counts or seconds.
        options.Save(activity);
    }

    @Test
    public void missingPermissionOpensThePermissionScreen() {
        // Revokes one of the permissions setUp granted, so the activity hands off to
        // PermissionActivity instead of opening a camera.
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        MainActivity activity = start();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), next.getComponent().getClassName());
        assertNull(activity.camera);
    }

    @Test
    public void takesARotatedPhotoWithWatermarkAndShowsIt() {
        MainActivity activity = start();
        View preview = activity.glView;
        // 95 degrees counts as held sideways, so the saved photo comes out turned against the
        // preview.
        activity.orientationListener.onOrientationChanged(95);
        activity.findViewById(R.id.button_capture).performClick();
        waitForPhotos(1);

        File file = saved()[0];
        Bitmap photo = BitmapFactory.decodeFile(file.getPath());
        // Width and height are swapped relative to the preview view, which shows the quarter turn.
        assertEquals(preview.getHeight(), photo.getWidth());
        assertEquals(preview.getWidth(), photo.getHeight());
        // A bright pixel 35 by 30 pixels in from the bottom-right corner marks the watermark,
        // which is on by default; the options test expects the same spot dark once it is off.
        assertTrue(brightness(photo, photo.getWidth() - 35, photo.getHeight() - 30) > 150);
        assertNotNull(((ImageView) activity.findViewById(R.id.img_thumb)).getDrawable());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(file.getPath()));
    }

    @Test
    public void optionsChangedOnTheOptionsScreenAreHonouredOnResume() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        activity.findViewById(R.id.button_options).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(OptionsActivity.class.getName(), next.getComponent().getClassName());
        // Pausing before OptionsActivity changes the stored options and resuming afterwards checks
        // that onResume reads them again.
        controller.pause();
        OptionsActivity options = Robolectric.buildActivity(OptionsActivity.class).setup().get();
        // Flips the watermark from its default of on to off.
        options.findViewById(R.id.btn_opt_watermark).performClick();
        controller.resume();

        activity.findViewById(R.id.button_capture).performClick();
        waitForPhotos(1);
        Bitmap photo = BitmapFactory.decodeFile(saved()[0].getPath());
        assertTrue(brightness(photo, photo.getWidth() - 35, photo.getHeight() - 30) < 30);
    }

    @Test
    public void hqPhotoIsTheCameraPictureTurnedUpright() {
        // Watermark on, high quality on, collage id 0, time-step id 2.
        setOptions(true, true, 0, 2);
        MainActivity activity = start();
        // Const.isHQ is static state that the start reads from the saved option.
        assertTrue(Const.isHQ);
        Camera.Size size = activity.camera.getParameters().getPictureSize();
        activity.findViewById(R.id.button_capture).performClick();
        waitForPhotos(1);
        Bitmap photo = BitmapFactory.decodeFile(saved()[0].getPath());
        // The back camera's sensor is turned by 90 degrees.
        assertEquals(size.height, photo.getWidth());
        assertEquals(size.width, photo.getHeight());
        assertTrue(brightness(photo, photo.getWidth() - 35, photo.getHeight() - 30) > 180);
    }

    /** A camera picture whose top half, as the sensor reads it, is black. */
    @Implements(Camera.class)
    public static class ShadowTopBlackPicture extends ShadowCameraPicture {
        @Override
        protected Bitmap picture(int width, int height) {
            Bitmap picture = super.picture(width, height);
            new Canvas(picture).drawRect(0, 0, width, height / 2f, new Paint());
            return picture;
        }
    }

    @Test
    @Config(shadows = ShadowTopBlackPicture.class)
    public void hqPhotoFromTheFrontCameraHeldSidewaysTurnsAgainstTheDevice() {
        // The watermark is off so nothing drawn on the photo affects the brightness probes.
        setOptions(false, true, 0, 2);
        MainActivity activity = start();
        // Switches to camera 1, the front camera at 270 degrees.
        activity.findViewById(R.id.button_switch).performClick();
        activity.orientationListener.onOrientationChanged(90);
        activity.findViewById(R.id.button_capture).performClick();
        waitForPhotos(1);
        // (270 - 90) degrees: the sensor's top half ends at the bottom.
        Bitmap photo = BitmapFactory.decodeFile(saved()[0].getPath());
        // The upper quarter must be bright and the lower quarter dark, which proves the black half
        // was moved from top to bottom.
        assertTrue(brightness(photo, photo.getWidth() / 2, photo.getHeight() / 4) > 100);
        assertTrue(brightness(photo, photo.getWidth() / 2, photo.getHeight() * 3 / 4) < 30);
    }

    @Test
    public void effectsRandomAndVignetteAreChosenAndSaved() {
        MainActivity activity = start();
        ViewGroup list = activity.findViewById(R.id.panel_thumb_effects);
        // The panel holds one child more than there are filters, so the child at position 6
        // selects effect id 5.
        assertEquals(TFiltersManager.listFilters.length + 1, list.getChildCount());
        activity.findViewById(R.id.button_effects).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.panel_effects).getVisibility());
        list.getChildAt(6).performClick();
        // The thumbnail is filled in after the click returns, so the test waits for it before
        // going on.
        Wait.until(() -> ((ImageView) list.getChildAt(6).findViewById(R.id.img_thumb_item)).getDrawable() != null);
        // The first tap sets the vignette id from 0 to 1.
        activity.findViewById(R.id.button_vignette).performClick();

        TOptions saved = new TOptions();
        saved.Load(activity);
        assertEquals(5, saved.current_id_effect);
        assertEquals(1, saved.current_id_vignette);
        // make_filter puts the chosen effect first and the vignette second in a group; effect id 5
        // is IFHefeFilter.
        GPUImageFilterGroup filter = (GPUImageFilterGroup) activity.make_filter();
        assertEquals("IFHefeFilter", filter.getFilters().get(0).getClass().getSimpleName());
        assertTrue(filter.getFilters().get(1) instanceof GPUImageVignetteFilter);

        activity.findViewById(R.id.button_random).performClick();
        saved.Load(activity);
        // Only the range is checked, because the pick is random.
        assertTrue(saved.current_id_effect >= 0 && saved.current_id_effect < TFiltersManager.listFilters.length);
        activity.findViewById(R.id.button_close_effects).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.panel_effects).getVisibility());
    }

    @Test
    public void collageByTimelineHasTheLayoutSizeAndIgnoresCapturesWhileBusy() {
        // No watermark and normal quality, collage id 2 with time-step id 2, so photos are taken
        // on a timeline.
        setOptions(false, false, 2, 2);
        MainActivity activity = start();
        activity.findViewById(R.id.button_capture).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.panel_progress).getVisibility());
        // The first shot is already in the composition, and the second tap below is ignored while
        // the collage is in progress.
        assertEquals(1, activity.composition.list_photos.size());
        activity.findViewById(R.id.button_capture).performClick();
        assertEquals(1, activity.composition.list_photos.size());
        // Moves the main looper's clock on by 1100 ms so the delayed captures it posted run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        waitForPhotos(1);

        Bitmap collage = BitmapFactory.decodeFile(saved()[0].getPath());
        int cell = Math.min(activity.options.uni_preview_w, activity.options.uni_preview_h);
        // Two square cells side by side, each as large as the preview's shorter side. A 720×1280
        // preview gives cell 720 and a 1440×720 collage.
        assertEquals(2 * cell, collage.getWidth());
        assertEquals(cell, collage.getHeight());
        // Both progress markers are hidden again once the collage is saved.
        assertEquals(View.GONE, activity.findViewById(R.id.panel_progress).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.marker_wait).getVisibility());
    }

    @Test
    public void collageByManualStepsOfTheChosenFrameWithBorder() {
        // Time-step id 0: captures come from taps rather than a timer.
        setOptions(false, false, 0, 0);
        MainActivity activity = start();
        activity.findViewById(R.id.button_collage).performClick();
        ViewGroup frames = activity.findViewById(R.id.panel_thumbs_frames);
        // Frame thumbnails are the last listFrames.length children, so this offset taps the frame
        // with id 14.
        frames.getChildAt(frames.getChildCount() - TCollageEngine.listFrames.length + 14).performClick();
        // Gives the frame's button image 100 ms of looper time to appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertNotNull(((ImageView) activity.findViewById(R.id.img_btn_frame)).getDrawable());
        // The first tap from the off state left by tearDown turns the border on with colour index
        // 1.
        activity.findViewById(R.id.button_border).performClick();
        assertTrue(TCollageEngine.useBorder);
        assertEquals(TComposition.listBorderColors[1], TCollageEngine.BorderColor);

        for (int i = 0; i < 2; i++) {
            // Two taps fill the frame's two cells and start saving the collage.
            activity.findViewById(R.id.button_capture).performClick();
        }
        // A frame tapped while the finished collage is being saved changes nothing.
        frames.getChildAt(frames.getChildCount() - TCollageEngine.listFrames.length + 2).performClick();
        waitForPhotos(1);
        assertEquals(14, activity.options.current_id_collage);
        // "2:h2:2x1": two half-height rows on a square.
        Bitmap collage = BitmapFactory.decodeFile(saved()[0].getPath());
        int side = Math.min(activity.options.uni_preview_w, activity.options.uni_preview_h);
        assertEquals(side, collage.getWidth());
        assertEquals(side, collage.getHeight());
        // The centre lies on the seam between the two rows, so a red above 200 there means the
        // border colour was drawn.
        assertTrue(Color.red(collage.getPixel(side / 2, side / 2)) > 200);
    }

    @Test
    public void borderAndTimeStepCycle() {
        MainActivity activity = start();
        for (int i = 0; i < TComposition.listBorderColors.length; i++) {
            // From the off state left by tearDown, exactly listBorderColors.length taps bring the
            // border back to off.
            activity.findViewById(R.id.button_border).performClick();
        }
        assertFalse(TCollageEngine.useBorder);
        activity.findViewById(R.id.btn_time_step).performClick();
        // The label shows "2" while the stored id becomes 3, so the text is not the id itself.
        assertEquals("2", ((TextView) activity.findViewById(R.id.lbl_time_step)).getText().toString());
        List<ShadowLog.LogItem> hits = ShadowLog.getLogsForTag("Tracker");
        // The Tracker tag's latest log line records the timer tap.
        assertTrue(hits.get(hits.size() - 1).msg.contains("action=btn-timer"));
        TOptions saved = new TOptions();
        saved.Load(activity);
        assertEquals(3, saved.current_id_timestep);
    }

    @Test
    public void switchesBetweenBackAndFrontCameras() {
        MainActivity activity = start();
        // ShadowCamera records each open; the back camera opens first and every switch reopens the
        // other one.
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        activity.findViewById(R.id.button_switch).performClick();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        activity.findViewById(R.id.button_switch).performClick();
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
    }

    @Test
    public void tapAndRotateAndBackTakePhotosOnlyWhenOn() {
        MainActivity activity = start();
        // A tap on the preview takes a photo, because tap capture is on by default.
        activity.findViewById(R.id.panel_camera).performClick();
        waitForPhotos(1);

        // Clears the recorded paths so the last wait counts only photos taken after this point.
        ShadowMediaScannerConnection.reset();
        activity.options.use_click_photo = false;
        activity.orientationListener.onOrientationChanged(90);
        // With tap and rotate capture both off, turning to 90 and back takes nothing.
        activity.orientationListener.onOrientationChanged(0);
        activity.options.use_rotate_capture = true;
        activity.orientationListener.onOrientationChanged(270);
        // A tap is ignored now that tap capture is off, and turning to 270 alone is not a full
        // turn and back.
        activity.findViewById(R.id.panel_camera).performClick();
        Wait.until(() -> true);
        // Nothing may have been scanned after those events.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().isEmpty());
        // 359 counts as upright again, which completes the turn and takes a photo.
        activity.orientationListener.onOrientationChanged(359);
        waitForPhotos(1);
    }

    @Test
    public void theFirstTurnAndBackAfterOpeningTakesAPhoto() {
        MainActivity activity = start();
        activity.options.use_rotate_capture = true;
        activity.orientationListener.onOrientationChanged(0);
        activity.orientationListener.onOrientationChanged(90);
        // The first turn after opening already counts, with no earlier upright reading needed.
        activity.orientationListener.onOrientationChanged(0);
        waitForPhotos(1);
    }

    @Test
    public void aNewSelfieKeyIsLearntAndItsClickTakesAPhoto() {
        MainActivity activity = start();
        // A full press and release of a key the activity does not yet know makes it learn that key
        // as a shutter.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
        // Moves the looper 400 ms on before waiting for the photo.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        waitForPhotos(1);
        TOptions saved = new TOptions();
        saved.Load(activity);
        // The learnt key is stored as its key code in text: KEYCODE_VOLUME_UP is 24.
        assertEquals("24", saved.list_buttons);
    }

    @Test
    public void galleryOpensOnTheAppFolder() {
        MainActivity activity = start();
        activity.findViewById(R.id.button_gallery).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), next.getComponent().getClassName());
        // The gallery receives the same folder that the photos are saved in.
        assertEquals(TComposition.getStorageFolder(""), next.getStringExtra("folder"));
    }
}
