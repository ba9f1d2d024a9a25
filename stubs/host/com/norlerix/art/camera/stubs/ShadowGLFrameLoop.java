/*
 * Stand-in for the GPU's frame loop (Robolectric shadow): the host has no GL thread, so a
 * requested render runs the renderer's frame on the spot, the surface created and sized to the
 * view first. GL calls themselves do nothing here.
 */
package com.norlerix.art.camera.stubs;

import android.opengl.GLSurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowGLSurfaceView;

@Implements(GLSurfaceView.class)
public class ShadowGLFrameLoop extends ShadowGLSurfaceView {
    @RealObject
    private GLSurfaceView view;
    private GLSurfaceView.Renderer renderer = null;
    private boolean created = false;
    private int width = -1;
    private int height = -1;

    @Implementation
    protected void setRenderer(GLSurfaceView.Renderer renderer) {
        this.renderer = renderer;
    }

    @Implementation
    protected void setEGLContextClientVersion(int version) {
    }

    /**
     * Ignored: frames are drawn only on requestRender, even where a real view in continuous mode
     * would draw by itself.
     */
    @Implementation
    protected void setRenderMode(int renderMode) {
    }

    @Implementation
    protected synchronized void requestRender() {
        if (renderer == null) {
            return;
        }
        if (!created) {
            // Gets null GL and config objects, unlike a real view.
            renderer.onSurfaceCreated(null, null);
            created = true;
        }
        if (view.getWidth() != width || view.getHeight() != height) {
            width = view.getWidth();
            height = view.getHeight();
            renderer.onSurfaceChanged(null, width, height);
        }
        renderer.onDrawFrame(null);
    }
}
