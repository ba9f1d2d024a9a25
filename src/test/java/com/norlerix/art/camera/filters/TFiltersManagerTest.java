/*
 * Checks TFiltersManager's table of 35 filters. The filter for each id must initialize once
 * MyGPUImageRenderer draws a frame with it. Ids outside the table fall back to a plain
 * GPUImageFilter titled "Unknown". The file also checks how TFilterItem chooses between a single
 * filter and a group. Last, it checks that the renderer captures a frame only once after
 * needCapture is set.
 */
package com.norlerix.art.camera.filters;

import android.content.Context;
import android.graphics.Bitmap;

import com.norlerix.art.camera.insta.IFImageFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TFiltersManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void everyIdGivesAFilterThatDrawsAndPreviewsGiveBitmaps() {
        TFiltersManager manager = new TFiltersManager(context);
        assertEquals(35, manager.getTotalCount());
        for (int id = 0; id < manager.getTotalCount(); id++) {
            GPUImageFilter filter = manager.getFilter(id);
            // Ids 1 to 18 must give IFImageFilter, and every other id must not.
            assertEquals("id " + id, id >= 1 && id <= 18, filter instanceof IFImageFilter);
            // A frame through the renderer compiles the shader and loads the texture maps.
            MyGPUImageRenderer renderer = new MyGPUImageRenderer(filter);
            renderer.onSurfaceCreated(null, null);
            // A 4x4 surface is enough for one frame.
            renderer.onSurfaceChanged(null, 4, 4);
            renderer.onDrawFrame(null);
            assertTrue("id " + id, filter.isInitialized());
        }
        // The preview for id 12 with a null argument is 80x80.
        Bitmap preview = manager.getPreview(12, null);
        assertEquals(80, preview.getWidth());
        assertEquals(80, preview.getHeight());
    }

    @Test
    public void idsOutsideTheListGiveThePlainFilterAndUnknownTitle() {
        TFiltersManager manager = new TFiltersManager(context);
        // Comparing classes exactly means a subclass would not pass; -1 and 35 both fall outside
        // the list.
        assertEquals(GPUImageFilter.class, manager.getFilter(-1).getClass());
        assertEquals(GPUImageFilter.class, manager.getFilter(35).getClass());
        assertEquals("Unknown", manager.getFilterTitle(35));
        assertEquals("Swirl", manager.getFilterTitle(34));
    }

    @Test
    public void anItemGivesItsOneFilterOrAGroupOfItsList() {
        TFilterItem item = new TFilterItem();
        item.filter = new GPUImageFilter();
        // A new item is single and hands back its own filter object.
        assertSame(item.filter, item.asFilter());
        item.isSingle = false;
        item.filters.add(new GPUImageFilter());
        // A non-single item wraps its list in a group, here of one filter.
        assertEquals(1, ((GPUImageFilterGroup) item.asFilter()).getFilters().size());
    }

    @Test
    public void aRequestedCaptureReadsTheNextFrameOnce() {
        MyGPUImageRenderer renderer = new MyGPUImageRenderer(new GPUImageFilter());
        Bitmap[] frames = new Bitmap[2];
        int[] count = {0};
        renderer.onFrameCapture = frame -> frames[count[0]++] = frame;
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 6, 4);
        renderer.onDrawFrame(null);
        // A frame drawn without a request produces no capture.
        assertEquals(0, count[0]);
        renderer.needCapture = true;
        renderer.onDrawFrame(null);
        renderer.onDrawFrame(null);
        // Two draws after the request give one capture, and the flag is cleared.
        assertEquals(1, count[0]);
        assertFalse(renderer.needCapture);
        // The captured frame has the 6x4 surface size.
        assertEquals(6, frames[0].getWidth());
        assertEquals(4, frames[0].getHeight());
    }
}
