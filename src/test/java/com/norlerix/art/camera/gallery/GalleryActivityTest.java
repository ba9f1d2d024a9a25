/*
 * Robolectric tests for GalleryActivity that drive it like a user, through clicks, key events and
 * hand-built touch streams, against real JPEG files written under the emulated public DCIM folder.
 * Each test opens the activity on a folder with open(), acts on it, and calls settle() so
 * background work and posted messages finish before the asserts. The asserts then check views, the
 * fields of activity.gallery and the files on disk. The static helpers build the gestures: swipe,
 * double tap, pinch, selection and dialog answers. Most tests depend on the newest-first order
 * that photos() sets through file times.
 */
package com.norlerix.art.camera.gallery;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.norlerix.art.camera.R;
import com.norlerix.art.camera.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * NATIVE graphics mode lets Bitmap.compress and the decoding in the gallery produce real pixels,
 * which the colour checks read.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryActivityTest {
    private File folder;

    @Before
    public void setUp() throws Exception {
        // Every test starts with DCIM/Trip holding photo0.jpg to photo3.jpg, and its title reads
        // "Trip (4 files)".
        folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Trip");
        photos(folder, 4);
    }

    /** Writes count JPEGs, photo0.jpg the newest. */
    static void photos(File dir, int count) throws Exception {
        dir.mkdirs();
        for (int i = 0; i < count; i++) {
            Bitmap bmp = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
            // The red channel steps by 40 per file: 0, 40, 80 and 120. Each file then has a
            // different colour.
            bmp.eraseColor(Color.rgb(40 * i, 100, 200));
            File f = new File(dir, "photo" + i + ".jpg");
            try (FileOutputStream out = new FileOutputStream(f)) {
                bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            // Sets file i to (i + 1) minutes old, so photo0 is 1 minute old and photo3 is 4
            // minutes old. The newest-first list puts photo0 at index 0.
            f.setLastModified(System.currentTimeMillis() - 60000L * (i + 1));
        }
    }

    static ActivityController<GalleryActivity> open(File dir) {
        // The folder reaches the activity as the "folder" extra. Another test shows that this
        // extra is gone after a pause.
        Intent intent = new Intent().putExtra("folder", dir.getPath());
        // setup() takes the activity through create, start and resume before settle() lets its
        // loading run.
        ActivityController<GalleryActivity> controller = Robolectric.buildActivity(GalleryActivity.class, intent).setup();
        settle();
        return controller;
    }

    static void settle() {
        // Wait.until is called with a condition that is already true, once before and once after
        // 500 ms of main-looper time has been run.
        Wait.until(() -> true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Wait.until(() -> true);
    }

    static String label(GalleryActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void gridShowsThumbnailsAndChangesItsColumns() {
        GalleryActivity activity = open(folder).get();
        // Holds the engine once; later asserts read its fields after each action.
        TGalleryEngine gallery = activity.gallery;
        assertEquals(TGalleryEngine.viewMode.vmGrig, gallery.currentViewMode);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.panel_grid).getVisibility());
        assertEquals("Trip (4 files)", label(activity, R.id.lbl_gallery_title));
        // Thumbnails are filled in after the activity opens, so this waits until every item has
        // its thumb_mini.
        Wait.until(() -> gallery.files_list.stream().allMatch(item -> item.thumb_mini != null));
        assertEquals("photo0.jpg", gallery.files_list.get(0).filename);

        GridView grid = activity.findViewById(R.id.gridView);
        int columns = grid.getNumColumns();
        // One tap on the view-mode button adds exactly one grid column, as the assert after
        // settle() checks.
        activity.findViewById(R.id.btn_view_mode).performClick();
        settle();
        assertEquals(columns + 1, grid.getNumColumns());
    }

    static void openPhoto(GalleryActivity activity, int index) {
        GridView grid = activity.findViewById(R.id.gridView);
        // Passes a null view, with position and id both set to index, so the gallery's item-click
        // listener opens the file at that position.
        grid.performItemClick(null, index, index);
        settle();
    }

    static void touch(View view, int action, float x, float y) {
        long now = android.os.SystemClock.uptimeMillis();
        // A single-pointer event whose down time equals its event time, with no meta state.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    static void doubleTap(View view) throws InterruptedException {
        // Past the double-tap time of any earlier touch.
        Thread.sleep(350);
        // Two down/up pairs at the same point (160, 200), with no delay between them, make up the
        // double tap.
        for (int i = 0; i < 2; i++) {
            touch(view, MotionEvent.ACTION_DOWN, 160, 200);
            touch(view, MotionEvent.ACTION_UP, 160, 200);
        }
        settle();
    }

    /**
     * Swipes across the R.id.listener view at y = 200, with one move at the midpoint. holdMs waits
     * before the finger lifts, which makes the swipe slow.
     */
    static void swipe(GalleryActivity activity, float fromX, float toX, long holdMs) throws InterruptedException {
        View listener = activity.findViewById(R.id.listener);
        touch(listener, MotionEvent.ACTION_DOWN, fromX, 200);
        touch(listener, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 200);
        touch(listener, MotionEvent.ACTION_MOVE, toX, 200);
        Thread.sleep(holdMs);
        touch(listener, MotionEvent.ACTION_UP, toX, 200);
        settle();
    }

    @Test
    public void aPhotoOpensFromTheGridAndSwipesToTheNextAndBackOrNot() throws Exception {
        GalleryActivity activity = open(folder).get();
        openPhoto(activity, 1);
        TGalleryEngine gallery = activity.gallery;
        assertEquals(TGalleryEngine.viewMode.vmPhoto, gallery.currentViewMode);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.panel_viewer).getVisibility());
        // Labels are one-based: index 1 of 4 files reads "2/4".
        assertEquals("2/4", label(activity, R.id.lbl_realtime));
        // The photo shows at full opacity, with no spinner over it.
        assertEquals(1f, gallery.view_viewer.getAlpha(), 0f);
        assertEquals(255, gallery.view_viewer.getImageAlpha());
        assertEquals(View.GONE, activity.findViewById(R.id.progressWait).getVisibility());

        // A right-to-left drag of 150 px moves forward (index 1 to 2), and the left-to-right drag
        // below moves back.
        swipe(activity, 250, 100, 0);
        assertEquals(2, gallery.focused_index);
        assertEquals("3/4", label(activity, R.id.lbl_realtime));
        swipe(activity, 100, 250, 0);
        assertEquals(1, gallery.focused_index);
        assertEquals("2/4", label(activity, R.id.lbl_realtime));

        // A slow, short swipe is cancelled and keeps the number.
        swipe(activity, 200, 150, 350);
        assertEquals(1, gallery.focused_index);
        assertEquals("2/4", label(activity, R.id.lbl_realtime));
    }

    /** Files under dir that this process holds open. */
    static int openFiles(File dir) throws Exception {
        // Uses the canonical path because the /proc/self/fd links point at resolved paths. An
        // alias in dir would then never match.
        String path = dir.getCanonicalPath();
        int count = 0;
        // Every entry in /proc/self/fd is a symlink to whatever that descriptor has open.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            try {
                if (Files.readSymbolicLink(fd.toPath()).startsWith(path)) count++;
            } catch (IOException e) {
                // closed meanwhile
            }
        }
        return count;
    }

    @Test
    public void readingAPhotoAgainOrItsThumbnailLeavesNoMoreFilesOpen() throws Exception {
        GalleryActivity activity = open(folder).get();
        openPhoto(activity, 1);
        // Takes the baseline only after the opened photo has had time to load and settle.
        Thread.sleep(300);
        settle();
        TGalleryEngine gallery = activity.gallery;
        int before = openFiles(folder);
        // Called twice and the streams are not closed here. The count afterwards must still not be
        // higher than before.
        gallery.getInputStream();
        gallery.getInputStream();
        assertNotNull(gallery.decodeScaledFile(new File(folder, "photo2.jpg")));
        // "<=" lets a descriptor closed meanwhile pass. Only a new descriptor under the folder
        // fails the test.
        assertTrue(openFiles(folder) <= before);
    }

    static void pinch(View view, float fromSpan, float toSpan) {
        long t = android.os.SystemClock.uptimeMillis();
        // Pointer ids 0 and 1 stay the same in every event, so the gesture detectors can follow
        // both fingers.
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
        for (int i = 0; i < 2; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
        }
        int steps = 10;
        // Runs steps -1 to 11: a one-finger DOWN, a POINTER_DOWN at step 0, MOVEs for steps 1 to
        // 10, and a POINTER_UP at step 11.
        for (int step = -1; step <= steps + 1; step++) {
            // The step is clamped to 0..10 before the span is interpolated. From 200 to 300, step
            // -1 gives 200, step 5 gives 250, and step 11 gives 300.
            float span = fromSpan + (toSpan - fromSpan) * Math.max(0, Math.min(step, steps)) / steps;
            MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
            for (int i = 0; i < 2; i++) {
                coords[i] = new MotionEvent.PointerCoords();
                // The first finger stays put, so no event reads as a pan.
                coords[i].x = 40 + (i == 0 ? 0 : span);
                coords[i].y = 200;
            }
            int action = MotionEvent.ACTION_MOVE;
            int count = 2;
            if (step == -1) {
                action = MotionEvent.ACTION_DOWN;
                count = 1;
            } else if (step == 0) {
                // The pointer index 1 is shifted into the action's index bits, which marks the
                // second finger as the one going down. The POINTER_UP below does the same.
                action = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
            } else if (step == steps + 1) {
                action = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
            }
            // Events are 10 ms apart, so the whole pinch spans about 130 ms.
            t += 10;
            // After the coordinates, the arguments are meta state, button state, x and y
            // precision, device id, edge flags, source and flags.
            MotionEvent event = MotionEvent.obtain(t - 200, t, action, count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
        // Lifts the first finger last, which closes the gesture before settle().
        touch(view, MotionEvent.ACTION_UP, 40, 200);
        settle();
    }

    @Test
    public void doubleTapAndPinchZoomKeepingTheOffsetAtTheNewScale() throws Exception {
        GalleryActivity activity = open(folder).get();
        openPhoto(activity, 0);
        // Moves from photo 0 to photo 1, so the zoom acts on a photo reached by a swipe.
        swipe(activity, 250, 100, 0);
        TGalleryEngine gallery = activity.gallery;
        View listener = activity.findViewById(R.id.listener);
        assertFalse(gallery.isZoomMode());
        doubleTap(listener);
        assertTrue(gallery.isZoomMode());
        // A double tap zooms to a scale of 1.25 exactly.
        assertEquals(1.25f, gallery.view_viewer.getScaleX(), 0.001f);

        // Panned to the right edge of what the scale allows, then pinched wider.
        Thread.sleep(350);
        // A 280 px drag to the right pans the zoomed photo. The asserts only need getX() to end up
        // positive.
        swipe(activity, 20, 300, 0);
        float edge = gallery.view_viewer.getX();
        assertTrue(edge > 0);
        Thread.sleep(350);
        pinch(listener, 200, 300);
        // The span grows from 200 to 300, which is 1.5 times. The check only asks for more than
        // 1.2.
        float ratio = gallery.view_viewer.getScaleX() / 1.25f;
        assertTrue(ratio > 1.2f);
        // The offset grows with the scale, clamped by the new scale's wider edges.
        assertEquals(edge * ratio, gallery.view_viewer.getX(), 1f);

        doubleTap(listener);
        assertFalse(gallery.isZoomMode());
        assertEquals(1f, gallery.view_viewer.getScaleX(), 0.001f);
    }

    /**
     * Calls the long-click listener directly with a null view. Each index given adds one item, so
     * selecting 0 and 2 shows "2".
     */
    static void select(GalleryActivity activity, int... indexes) {
        GridView grid = activity.findViewById(R.id.gridView);
        for (int index : indexes) {
            grid.getOnItemLongClickListener().onItemLongClick(grid, null, index, index);
        }
    }

    static Intent shared(GalleryActivity activity) {
        // getNextStartedActivity returns the next intent the activity started. Share is expected
        // to have wrapped its send intent in a chooser.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    static void answer(int button) {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
        settle();
    }

    static File trash() {
        // Deleted files land in the .Trash folder at the root of external storage.
        return Environment.getExternalStoragePublicDirectory(".Trash");
    }

    @Test
    public void selectedPhotosAndTheOpenOneAreShared() {
        GalleryActivity activity = open(folder).get();
        select(activity, 0, 2);
        assertEquals("2", label(activity, R.id.lbl_selection));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_share).getVisibility());
        activity.findViewById(R.id.btn_share).performClick();
        Intent send = shared(activity);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        ArrayList<Uri> streams = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, streams.size());
        // Streams follow the selection order, so the second one is photo2.jpg, at index 2.
        assertTrue(streams.get(1).getPath().endsWith("photo2.jpg"));
        // Sharing clears the selection.
        assertEquals(0, activity.gallery.selected_count);

        openPhoto(activity, 3);
        // With a photo open, the single-share button sends one stream with ACTION_SEND.
        activity.findViewById(R.id.btn_share_single).performClick();
        send = shared(activity);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath().endsWith("photo3.jpg"));
    }

    @Test
    public void theOpenPhotoAndASelectionGoToTrash() {
        GalleryActivity activity = open(folder).get();
        openPhoto(activity, 1);
        activity.findViewById(R.id.btn_del_focused).performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        assertTrue(new File(trash(), "photo1.jpg").exists());
        assertFalse(new File(folder, "photo1.jpg").exists());
        // The trash folder gets a .nomedia file next to the moved photo.
        assertTrue(new File(trash(), ".nomedia").exists());
        // After deleting index 1, focus stays at index 1, which now holds photo2. The counter
        // reads "2/3".
        assertEquals("photo2.jpg", activity.gallery.getFocusedFileName());
        assertEquals("2/3", label(activity, R.id.lbl_realtime));

        activity.findViewById(R.id.btn_exit_view).performClick();
        // In the three-file list, indexes 0 and 1 are photo0 and photo2.
        select(activity, 0, 1);
        activity.findViewById(R.id.btn_del_sel).performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        // The selection is deleted in the background, so this waits until only photo3 remains.
        Wait.until(() -> activity.gallery.files_list.size() == 1);
        assertTrue(new File(trash(), "photo0.jpg").exists());
        assertTrue(new File(trash(), "photo2.jpg").exists());
        ProgressDialog progress = activity.gallery.progressDialog;
        // The progress dialog counts whole files: 2 of 2 here.
        assertEquals(2, progress.getMax());
        assertEquals(2, progress.getProgress());

        // The last one as a selection too: the grid and the title are left empty.
        select(activity, 0);
        activity.findViewById(R.id.btn_del_sel).performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        Wait.until(() -> activity.gallery.files_list.isEmpty());
        settle();
        // No grid children are left, and the title shows 0 files.
        assertEquals(0, ((GridView) activity.findViewById(R.id.gridView)).getChildCount());
        assertEquals("Trip (0 files)", label(activity, R.id.lbl_gallery_title));
    }

    @Test
    public void deletingInsideTrashRemovesTheEntryAndTheLastLeavesNothing() throws Exception {
        // Fills the trash itself. Deleting inside it removes files for good rather than moving
        // them.
        photos(trash(), 2);
        GalleryActivity activity = open(trash()).get();
        openPhoto(activity, 0);
        TGalleryEngine gallery = activity.gallery;
        activity.findViewById(R.id.btn_del_focused).performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        assertFalse(new File(trash(), "photo0.jpg").exists());
        assertEquals(1, gallery.files_list.size());
        assertEquals("1/1", label(activity, R.id.lbl_realtime));

        activity.findViewById(R.id.btn_del_focused).performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        assertTrue(gallery.files_list.isEmpty());
        assertEquals("0/0", label(activity, R.id.lbl_realtime));
        // The viewer keeps its BitmapDrawable, but with no bitmap once the list is empty.
        assertNull(((android.graphics.drawable.BitmapDrawable) gallery.view_viewer.getDrawable()).getBitmap());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.info_window).getVisibility());

        // Share and Delete on the toolbar that stays have nothing to act on.
        AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
        activity.findViewById(R.id.btn_share_single).performClick();
        activity.findViewById(R.id.btn_del_focused).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertSame(last, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void aTurnedPhotoKeepsItsTurnInTheGridOnceItsThumbnailIsCached() throws Exception {
        File turned = new File(folder.getParentFile(), "Turned");
        turned.mkdirs();
        File photo = new File(turned, "photo0.jpg");
        // Black on top as stored; EXIF says to turn it by 90 degrees, so black goes right.
        Bitmap bmp = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.WHITE);
        // A default Paint fills with black, so the top 150 rows of the 400 x 300 image are black.
        new android.graphics.Canvas(bmp).drawRect(0, 0, 400, 150, new android.graphics.Paint());
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        android.media.ExifInterface exif = new android.media.ExifInterface(photo.getPath());
        // Only the EXIF tag changes. The stored pixels keep black on top.
        exif.setAttribute(android.media.ExifInterface.TAG_ORIENTATION, "6");
        exif.saveAttributes();
        // The second opening reads the grid thumbnail from its cache.
        for (int i = 0; i < 2; i++) {
            TGalleryEngine gallery = open(turned).get().gallery;
            Wait.until(() -> gallery.files_list.get(0).thumb_mini != null);
            Bitmap thumb = gallery.files_list.get(0).thumb_mini;
            // After the turn, the thumbnail must be dark at (180, 20), on its right, and light at
            // (20, 180), on its left.
            assertTrue(Color.red(thumb.getPixel(180, 20)) < 60);
            assertTrue(Color.red(thumb.getPixel(20, 180)) > 200);
        }
    }

    @Test
    public void anImageFromAProviderWithoutAPathOpensTheGalleryAsUsual() {
        Uri shared = Uri.parse("content://other.app/images/7");
        // The cursor only answers DISPLAY_NAME, so the provider gives a name but no file path.
        RoboCursor cursor = new RoboCursor();
        cursor.setColumnNames(java.util.Arrays.asList(android.provider.OpenableColumns.DISPLAY_NAME));
        cursor.setResults(new Object[][]{{"shared.jpg"}});
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).setCursor(shared, cursor);
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(shared, "image/jpeg");
        GalleryActivity activity = Robolectric.buildActivity(GalleryActivity.class, view).setup().get();
        settle();
        // The gallery opens as it would with no image: the grid of its own folder.
        assertEquals(TGalleryEngine.viewMode.vmGrig, activity.gallery.currentViewMode);
        // With no usable file, the gallery falls back to the grid of its Camera folder, which is
        // empty here.
        assertEquals("Camera (0 files)", label(activity, R.id.lbl_gallery_title));
    }

    static int itemWith(CharSequence[] items, String text) {
        // Returns the first item whose text contains text. A missing entry fails the test with
        // that text in the message.
        for (int i = 0; i < items.length; i++) {
            if (items[i].toString().contains(text)) return i;
        }
        throw new AssertionError(text + " not listed");
    }

    @Test
    public void selectionsAreMovedAndCopiedIntoANewFolder() {
        GalleryActivity activity = open(folder).get();
        // A long click on the move button opens a prompt for a new folder name. Entering "Other"
        // and pressing OK creates DCIM/Other.
        activity.findViewById(R.id.btn_move_sel).performLongClick();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        ((android.widget.EditText) shadowOf(prompt).getView()).setText("Other");
        answer(AlertDialog.BUTTON_POSITIVE);
        File other = new File(folder.getParentFile(), "Other");
        assertTrue(other.isDirectory());

        int[][] selections = {{0, 1}, {0}};
        // The first pass uses the negative button and the second uses the positive one. The
        // asserts show the first moved files and the second copied one.
        int[] buttons = {AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE};
        for (int i = 0; i < 2; i++) {
            select(activity, selections[i]);
            activity.findViewById(R.id.btn_move_sel).performClick();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            android.widget.ListView list = dialog.getListView();
            CharSequence[] items = new CharSequence[list.getCount()];
            // Reads the target folders from the dialog's list, so the index of "/Other" does not
            // depend on how the list is ordered.
            for (int j = 0; j < items.length; j++) items[j] = (CharSequence) list.getItemAtPosition(j);
            int target = itemWith(items, "/Other");
            list.performItemClick(null, target, target);
            answer(buttons[i]);
            // Waits until the selection is cleared and the progress dialog has been shown and then
            // hidden.
            Wait.until(() -> activity.gallery.selected_count == 0 && activity.gallery.progressDialog != null
                    && !activity.gallery.progressDialog.isShowing());
        }
        // Moved: photo0 and photo1; then photo2, now the newest here, copied.
        assertTrue(new File(other, "photo0.jpg").exists());
        assertTrue(new File(other, "photo1.jpg").exists());
        assertTrue(new File(other, "photo2.jpg").exists());
        assertTrue(new File(folder, "photo2.jpg").exists());
        assertFalse(new File(folder, "photo0.jpg").exists());
        // Two files remain in Trip: photo2, which was copied, and photo3.
        assertEquals(2, activity.gallery.files_list.size());
    }

    @Test
    public void aFolderIsChosenFromTheTitle() throws Exception {
        // Party sits next to Trip under DCIM, so the title's folder list offers it.
        photos(new File(folder.getParentFile(), "Party"), 2);
        GalleryActivity activity = open(folder).get();
        activity.findViewById(R.id.lbl_gallery_title).performClick();
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        dialog.clickOnItem(itemWith(dialog.getItems(), "/Party"));
        settle();
        assertEquals("Party (2 files)", label(activity, R.id.lbl_gallery_title));
        assertEquals(2, activity.gallery.files_list.size());
    }

    @Test
    public void aVideoPlays() throws Exception {
        File clip = new File(folder, "clip.mp4");
        try (FileOutputStream out = new FileOutputStream(clip)) {
            // 64 zero bytes are enough because only the file's name and type are looked at before
            // playback. Because it was written just now, it is newer than the photos and comes
            // first in the list.
            out.write(new byte[64]);
        }
        GalleryActivity activity = open(folder).get();
        assertEquals(TGalleryEngine.fileType.ftVideo, activity.gallery.files_list.get(0).file_type);
        openPhoto(activity, 0);
        View play = activity.findViewById(R.id.btn_play);
        assertEquals(View.VISIBLE, play.getVisibility());
        play.performClick();
        android.widget.VideoView video = activity.findViewById(R.id.videoView);
        assertEquals(View.VISIBLE, video.getVisibility());
        // The VideoView is given the clip's own path.
        assertEquals(clip.getPath(), shadowOf(video).getVideoPath());
        assertEquals(View.GONE, play.getVisibility());
    }

    @Test
    public void anImageSentByAnotherAppOpensInPhotoMode() {
        // A file URI of photo2 in Trip opens that folder with photo2 focused, third of four.
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(new File(folder, "photo2.jpg")), "image/jpeg");
        GalleryActivity activity = Robolectric.buildActivity(GalleryActivity.class, view).setup().get();
        settle();
        assertEquals(TGalleryEngine.viewMode.vmPhoto, activity.gallery.currentViewMode);
        assertEquals("photo2.jpg", activity.gallery.getFocusedFileName());
        assertEquals("3/4", label(activity, R.id.lbl_realtime));
        assertEquals(View.GONE, activity.findViewById(R.id.info_window).getVisibility());
        assertEquals(1f, activity.gallery.view_viewer.getAlpha(), 0f);
    }

    @Test
    public void trashKeepsFilesForThirtyDays() throws Exception {
        photos(trash(), 2);
        File old = new File(trash(), "photo1.jpg");
        // Sets photo1 to 40 days old. photo0 stays 1 minute old.
        old.setLastModified(System.currentTimeMillis() - 40L * 24 * 3600 * 1000);
        open(folder);
        // Runs 2.1 s of main-looper time before the wait, so the cleanup posted after opening can
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        Wait.until(() -> !old.exists());
        assertTrue(new File(trash(), "photo0.jpg").exists());
        assertTrue(new File(trash(), ".nomedia").exists());
    }

    static void key(GalleryActivity activity, int times) throws InterruptedException {
        for (int i = 0; i < times; i++) {
            // Volume-up is used as the navigation key. Each press is a down/up pair 30 ms apart.
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
            Thread.sleep(30);
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
            Thread.sleep(30);
        }
        // The 400 ms idle after the last press lets the key handler decide whether it saw one
        // press or two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        settle();
    }

    @Test
    public void selfieKeysNavigateSingleToPreviousDoubleToNext() throws Exception {
        GalleryActivity activity = open(folder).get();
        openPhoto(activity, 1);
        // From photo1, one press goes to photo2 and two presses go back to photo1.
        key(activity, 1);
        assertEquals("photo2.jpg", activity.gallery.getFocusedFileName());
        key(activity, 2);
        assertEquals("photo1.jpg", activity.gallery.getFocusedFileName());
    }

    @Test
    public void theOpenPhotoIsRestoredAfterAPause() {
        ActivityController<GalleryActivity> controller = open(folder);
        GalleryActivity activity = controller.get();
        openPhoto(activity, 2);
        controller.pause();
        // Pausing removes the "folder" extra, so resume must restore the state from saved state
        // rather than from the intent.
        assertFalse(activity.getIntent().hasExtra("folder"));
        // A later return, past the 1.6 s that counts as the same session.
        SharedPreferences prefs = activity.getSharedPreferences("gallery", 0);
        prefs.edit().putLong("time", 0).commit();
        controller.resume();
        settle();
        assertEquals(TGalleryEngine.viewMode.vmPhoto, activity.gallery.currentViewMode);
        assertEquals("photo2.jpg", activity.gallery.getFocusedFileName());
    }

    @Test
    public void anEmptyFolderShowsTheNoticeAndBackDoesNotCrash() {
        File empty = new File(folder.getParentFile(), "Empty");
        empty.mkdirs();
        GalleryActivity first = open(folder).get();
        // Saves DCIM/Empty and view mode 1 in the "gallery" preferences. An activity started with
        // no extras then opens in photo mode on that folder.
        first.getSharedPreferences("gallery", 0).edit().putString("folder", empty.getPath())
                .putInt("view_mode", 1).commit();
        GalleryActivity activity = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        settle();
        assertEquals(TGalleryEngine.viewMode.vmPhoto, activity.gallery.currentViewMode);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.info_window).getVisibility());
        assertEquals("No files...", label(activity, R.id.lbl_info_1));
        assertEquals("0/0", label(activity, R.id.lbl_realtime));

        // The first back press goes from photo mode to the grid, and the second finishes the
        // activity. With an empty list, neither press throws.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(TGalleryEngine.viewMode.vmGrig, activity.gallery.currentViewMode);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aZoomedPhotoShowsItsOwnSharpRegion() throws Exception {
        File big = new File(folder.getParentFile(), "Big");
        big.mkdirs();
        int[] colours = {Color.RED, Color.BLUE};
        for (int i = 0; i < 2; i++) {
            // 4000 x 3000 red and blue photos. The red one is newer, so it is at index 0 and the
            // blue one at index 1.
            Bitmap bmp = Bitmap.createBitmap(4000, 3000, Bitmap.Config.ARGB_8888);
            bmp.eraseColor(colours[i]);
            File f = new File(big, "big" + i + ".jpg");
            try (FileOutputStream out = new FileOutputStream(f)) {
                bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            f.setLastModified(System.currentTimeMillis() - 60000L * (i + 1));
        }
        GalleryActivity activity = open(big).get();
        openPhoto(activity, 0);
        TGalleryEngine gallery = activity.gallery;
        View listener = activity.findViewById(R.id.listener);
        // Starts on index 1, the blue photo. The loop checks i = 1 and then i = 0, swiping back
        // after each check.
        swipe(activity, 250, 100, 0);
        for (int i = 1; i >= 0; i--) {
            // The sampled preview (2000 px, half the source), larger than the 400 px thumbnail.
            Wait.until(() -> {
                Bitmap shown = ((android.graphics.drawable.BitmapDrawable) gallery.view_viewer.getDrawable()).getBitmap();
                return shown != null && shown.getWidth() > 400;
            });
            doubleTap(listener);
            Wait.until(() -> gallery.view_region.getVisibility() == View.VISIBLE);
            Bitmap region = ((android.graphics.drawable.BitmapDrawable) gallery.view_region.getDrawable()).getBitmap();
            // The sharp region must match the focused photo's colour: red near 255 for the red
            // photo and near 0 for the blue one, within 30.
            assertEquals(colours[i] == Color.RED ? 255 : 0, Color.red(region.getPixel(1, 1)), 30);
            doubleTap(listener);
            Thread.sleep(350);
            swipe(activity, 100, 250, 0);
        }
    }
}
