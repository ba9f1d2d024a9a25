/*
 * Vignette filter. The no-argument form centres at (0.5, 0.5) with colour (1, 1, 1), start 0.30
 * and end 0.75; the other constructor passes its four values straight to the parent.
 */
package com.norlerix.art.camera.filters;

import android.graphics.PointF;

import jp.co.cyberagent.android.gpuimage.GPUImageVignetteFilter;

public class sasVignetteWhiteFilter extends GPUImageVignetteFilter {

    public sasVignetteWhiteFilter() {
        super(new PointF(0.5f, 0.5f), new float[]{1.0f, 1.0f, 1.0f}, 0.30f, 0.75f);
    }

    public sasVignetteWhiteFilter(PointF vignetteCenter, float[] vignetteColor, float vignetteStart, float vignetteEnd) {
        super(vignetteCenter, vignetteColor, vignetteStart, vignetteEnd);
    }
}
