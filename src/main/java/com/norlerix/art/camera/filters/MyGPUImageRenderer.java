/*
 * Extends GPUImageRenderer with a one-shot frame grab. After the base draw, a set needCapture flag
 * is cleared and the drawn frame is read back with glReadPixels on the GL thread. The frame is
 * converted to an ARGB Bitmap and passed to onFrameCapture.
 */
package com.norlerix.art.camera.filters;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageRenderer;

/**
 * A GPUImageRenderer that, on the frame drawn after needCapture is set, reads that frame back
 * into a new Bitmap and hands it to onFrameCapture.
 */
public class MyGPUImageRenderer extends GPUImageRenderer {
    public boolean needCapture = false;
    public IFrameCaptureCallback onFrameCapture = null;

    public interface IFrameCaptureCallback {
        void onCapture(Bitmap frame);
    }

    public MyGPUImageRenderer(GPUImageFilter filter) {
        super(filter);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        super.onDrawFrame(gl);
        // The flag is cleared before the callback, so one request yields exactly one frame.
        if (needCapture) {
            needCapture = false;
            if (onFrameCapture != null) {
                // Reads the frame size from the base renderer; with no callback set, the request
                // is dropped.
                onFrameCapture.onCapture(readFrame(getFrameWidth(), getFrameHeight()));
            }
        }
    }

    private Bitmap readFrame(int w, int h) {
        // One int per pixel, filled by glReadPixels.
        IntBuffer buffer = IntBuffer.allocate(w * h);
        GLES20.glReadPixels(0, 0, w, h, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
        int[] rgba = buffer.array();
        int[] argb = new int[w * h];
        // GL rows run bottom-up with the bytes in RGBA order; a Bitmap's run top-down in ARGB.
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Flips rows: for h = 4, output row 0 takes GL row 3.
                int c = rgba[(h - 1 - y) * w + x];
                // Keeps alpha and green in place and swaps the red and blue bytes: 0x11223344
                // becomes 0x11443322.
                argb[y * w + x] = (c & 0xff00ff00) | ((c & 0xff) << 16) | ((c >> 16) & 0xff);
            }
        }
        return Bitmap.createBitmap(argb, w, h, Bitmap.Config.ARGB_8888);
    }
}
