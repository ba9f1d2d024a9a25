/*
 * Checks TCollageEngine's layouts. Each entry of listFrames is an id of the form
 * "count:kind:cells". For each step, getPhotoSizeType reads a photo shape from that id, and
 * getSizeByType fits the shape into a free area. generateCollage then loads the photo files and
 * joins them into one bitmap. Border settings are static and shared between tests, so they are
 * restored after each one. The last test drives TComposition: it saves each captured cell to a
 * file, builds the collage on runGenerator, and then empties its list and deletes those files.
 */
package com.norlerix.art.camera;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TCollageEngineTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void resetBorder() {
        TCollageEngine.useBorder = false;
        TCollageEngine.BorderColor = 0x000000;
    }

    /**
     * Writes a solid blue JPEG named by its size only once and returns the same path on later
     * calls.
     */
    private String jpeg(int w, int h) throws Exception {
        File f = new File(folder.getRoot(), w + "x" + h + ".jpg");
        if (!f.exists()) {
            Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            bmp.eraseColor(Color.BLUE);
            try (FileOutputStream out = new FileOutputStream(f)) {
                bmp.compress(Bitmap.CompressFormat.JPEG, 95, out);
            }
        }
        return f.getPath();
    }

    /** The photos of a frame as the camera shoots them, each cell in a 600x600 free area. */
    private ArrayList<String> photos(int frame) throws Exception {
        // The number before the first ":" is how many photos the frame takes.
        String id = TCollageEngine.listFrames[frame];
        ArrayList<String> list = new ArrayList<>();
        for (int step = 0; step < Integer.parseInt(id.split(":")[0]); step++) {
            // Asks for each step's shape fitted to 600x600, the size the camera would shoot for
            // that cell.
            Point size = TCollageEngine.getSizeByType(TCollageEngine.getPhotoSizeType(id, step), 600, 600);
            list.add(jpeg(size.x, size.y));
        }
        return list;
    }

    @Test
    public void everyLayoutGivesItsSize() throws Exception {
        // Expected width and height per frame index; for example, frame 2 joins two 600x600 cells
        // side by side into 1200x600.
        int[][] sizes = {{600, 800}, {600, 600}, {1200, 600}, {600, 1200}, {1800, 600}, {600, 1800},
                {2400, 600}, {600, 2400}, {1200, 1200}, {1200, 1800}, {1800, 1800}, {2400, 2400},
                {2500, 2500}, {600, 600}, {600, 600}, {600, 600}, {600, 600}, {600, 600}, {600, 600},
                {600, 600}, {600, 600}, {600, 600}};
        // Fails if listFrames gains or loses a frame without this table following.
        assertEquals(sizes.length, TCollageEngine.listFrames.length);
        for (int frame = 0; frame < sizes.length; frame++) {
            Bitmap collage = TCollageEngine.generateCollage(photos(frame), frame, 0);
            String id = TCollageEngine.listFrames[frame];
            assertEquals(id, sizes[frame][0], collage.getWidth());
            assertEquals(id, sizes[frame][1], collage.getHeight());
            // Frees each collage's pixels before the next of the 22 frames is built.
            collage.recycle();
        }
        // Rotation 90 swaps the sides: frame 2's 1200x600 becomes 600x1200.
        Bitmap turned = TCollageEngine.generateCollage(photos(2), 2, 90);
        assertEquals(600, turned.getWidth());
        assertEquals(1200, turned.getHeight());
    }

    @Test
    public void anUnreadableFirstPhotoGivesTheDefaultSize() throws Exception {
        File broken = new File(folder.getRoot(), "broken.jpg");
        try (FileOutputStream out = new FileOutputStream(broken)) {
            // Eight bytes that decode as no image.
            out.write(new byte[]{1, 2, 3, 4, 5, 6, 7, 8});
        }
        // For frames 13 and 19, an unreadable first photo gives a 1000x1000 collage instead of the
        // usual 600x600.
        for (int frame : new int[]{13, 19}) {
            ArrayList<String> list = photos(frame);
            list.set(0, broken.getPath());
            Bitmap collage = TCollageEngine.generateCollage(list, frame, 0);
            assertEquals(1000, collage.getWidth());
            assertEquals(1000, collage.getHeight());
        }
    }

    @Test
    public void bordersAreDrawnBetweenCellsOnlyWhenUsed() throws Exception {
        Bitmap plain = TCollageEngine.generateCollage(photos(2), 2, 0);
        // x 600 is the seam between the two 600-wide cells of frame 2; without borders it shows
        // the blue photo.
        assertTrue(Color.blue(plain.getPixel(600, 300)) > 200);

        TCollageEngine.useBorder = true;
        // An ARGB value with full alpha and red only.
        TCollageEngine.BorderColor = 0xFFFF0000;
        Bitmap bordered = TCollageEngine.generateCollage(photos(2), 2, 0);
        int c = bordered.getPixel(600, 300);
        assertTrue(Color.red(c) > 200 && Color.blue(c) < 50);
        // The outer edge is pulled in so the whole stroke shows.
        c = bordered.getPixel(3, 300);
        assertTrue(Color.red(c) > 200 && Color.blue(c) < 50);
    }

    @Test
    public void previewColoursDoneActiveAndWaitingCells() {
        // "4:1x1:2x2" with index 1 gives an 80-pixel preview whose four quarters are sampled: cell
        // 0 is complete, cell 1 active, and cells 2 and 3 waiting.
        Bitmap preview = TCollageEngine.getPreviewStructure("4:1x1:2x2", 1);
        assertEquals(80, preview.getWidth());
        assertEquals(TCollageEngine.COLOR_BCK_COMPLETE, preview.getPixel(19, 19));
        assertEquals(TCollageEngine.COLOR_BCK_ACTIVE, preview.getPixel(60, 19));
        assertEquals(TCollageEngine.COLOR_BCK_WAIT, preview.getPixel(19, 60));
        assertEquals(TCollageEngine.COLOR_BCK_WAIT, preview.getPixel(60, 60));

        // Given ITEM_TYPE_ACTIVE instead of a cell index, the lower-right cell shows the active
        // colour.
        Bitmap active = TCollageEngine.getPreviewStructure("4:1x1:2x2", TCollageEngine.ITEM_TYPE_ACTIVE);
        assertEquals(TCollageEngine.COLOR_BCK_ACTIVE, active.getPixel(60, 60));
        // In a "dif" layout the second cell, sampled at 60,60, takes COLOR_BCK_WAIT2 while the
        // first stays COLOR_BCK_WAIT.
        Bitmap inset = TCollageEngine.getPreviewStructure("2:dif:1x1,1x1", TCollageEngine.ITEM_TYPE_NORMAL);
        assertEquals(TCollageEngine.COLOR_BCK_WAIT, inset.getPixel(20, 20));
        assertEquals(TCollageEngine.COLOR_BCK_WAIT2, inset.getPixel(60, 60));
    }

    @Test
    public void sizeTypesFollowTheFrameAndStep() {
        assertEquals(Const.EPhotoSizeType.pst23H, TCollageEngine.getPhotoSizeType("4:dif:23h,1x1,1x1,1x1", 0));
        assertEquals(Const.EPhotoSizeType.pst1x1, TCollageEngine.getPhotoSizeType("4:dif:23h,1x1,1x1,1x1", 3));
        // A step past the list, such as 9 in a four-cell frame, gives pst1x1, as does an id that
        // cannot be parsed.
        assertEquals(Const.EPhotoSizeType.pst1x1, TCollageEngine.getPhotoSizeType("4:dif:23h,1x1,1x1,1x1", 9));
        assertEquals(Const.EPhotoSizeType.pstW3, TCollageEngine.getPhotoSizeType("3:w3:1x3", 2));
        assertEquals(Const.EPhotoSizeType.pst1x1, TCollageEngine.getPhotoSizeType("bad", 0));
        // Worked sizes for a 900x1200 area: pst3x4 keeps 900x1200, pstW4 gives 300x1200, pst23H
        // gives 900x600, and pst1x1 gives 900x900.
        assertEquals(new Point(900, 1200), TCollageEngine.getSizeByType(Const.EPhotoSizeType.pst3x4, 900, 1200));
        assertEquals(new Point(300, 1200), TCollageEngine.getSizeByType(Const.EPhotoSizeType.pstW4, 900, 1200));
        assertEquals(new Point(900, 600), TCollageEngine.getSizeByType(Const.EPhotoSizeType.pst23H, 900, 1200));
        assertEquals(new Point(900, 900), TCollageEngine.getSizeByType(Const.EPhotoSizeType.pst1x1, 900, 1200));
    }

    @Test
    public void compositionSavesEachCellThenBuildsTheCollageAndClearsItsFiles() throws Exception {
        // TComposition needs a live activity as its context.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TComposition composition = new TComposition(activity);
        // Frame 2 with two photos needed, matching its two side-by-side cells.
        composition.focused_id_frame = 2;
        composition.count_photos_need = 2;
        ArrayList<String> steps = new ArrayList<>();
        boolean[] ended = {false};
        composition.onSavePhotoStep = steps::add;
        composition.onCollageGenerator = new TComposition.onProcessExCallback() {
            public void onBefore() {
            }

            public void onEnd() {
                ended[0] = true;
            }
        };
        for (int i = 0; i < 2; i++) {
            Bitmap cell = Bitmap.createBitmap(500, 500, Bitmap.Config.ARGB_8888);
            composition.Capture(cell);
        }
        assertFalse(composition.needPhoto());
        // Cells are saved in the background; each saved path reaches onSavePhotoStep.
        Wait.until(() -> steps.size() == 2);
        assertTrue(new File(steps.get(1)).exists());

        // Builds the collage from the saved cells: two 500x500 cells side by side give 1000x500.
        composition.runGenerator();
        Wait.until(() -> ended[0]);
        assertEquals(1000, composition._bitmap.getWidth());
        assertEquals(500, composition._bitmap.getHeight());
        // After building, the photo list is empty and the cell files are deleted from disk.
        assertTrue(composition.list_photos.isEmpty());
        assertFalse(new File(steps.get(1)).exists());
    }
}
