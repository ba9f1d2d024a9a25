/*
 * Stand-in for the GPU's off-screen filtering (Robolectric shadow): the host has no EGL, so
 * filtering hands back a new mutable bitmap with the input pixels.
 */
package com.norlerix.art.camera.stubs;

import android.graphics.Bitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import jp.co.cyberagent.android.gpuimage.GPUImage;

@Implements(GPUImage.class)
public class ShadowGPUImageOffscreen {
    @Implementation
    protected Bitmap getBitmapWithFilterApplied(Bitmap bitmap) {
        // The current filter is ignored, where GPUImage would render the bitmap through it.
        return bitmap.copy(Bitmap.Config.ARGB_8888, true);
    }
}
