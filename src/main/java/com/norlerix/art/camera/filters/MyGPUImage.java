/*
 * Shows the camera through a GPUImage filter on a GLSurfaceView. setGLSurfaceView must run first,
 * since setUpCamera uses the view unchecked. The view redraws only on request until a camera is
 * attached, then draws continuously.
 */
package com.norlerix.art.camera.filters;

import android.hardware.Camera;
import android.opengl.GLSurfaceView;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.Rotation;

/**
 * Shows the camera through a filter on a GLSurfaceView, like GPUImage, but keeps its renderer
 * public so a frame can be captured from it.
 */
public class MyGPUImage {
    public MyGPUImageRenderer mRenderer = new MyGPUImageRenderer(new GPUImageFilter());
    private GLSurfaceView mGlSurfaceView = null;

    public void setGLSurfaceView(GLSurfaceView view) {
        mGlSurfaceView = view;
        mGlSurfaceView.setEGLContextClientVersion(2);
        mGlSurfaceView.setRenderer(mRenderer);
        // No camera feeds frames yet, so drawing happens only on request.
        mGlSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        mGlSurfaceView.requestRender();
    }

    /**
     * degrees is the camera's orientation; the front camera is mirrored with flipHorizontal.
     */
    public void setUpCamera(Camera camera, int degrees, boolean flipHorizontal, boolean flipVertical) {
        // Camera frames arrive continuously, so the view redraws every frame from here on.
        mGlSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
        mRenderer.setUpSurfaceTexture(camera);
        mRenderer.setRotationCamera(Rotation.fromInt(degrees), flipHorizontal, flipVertical);
        requestRender();
    }

    public void setFilter(GPUImageFilter filter) {
        mRenderer.setFilter(filter);
        requestRender();
    }

    public void requestRender() {
        // Skips the request when no view has been set yet, so setFilter may be called first.
        if (mGlSurfaceView != null) {
            mGlSurfaceView.requestRender();
        }
    }
}
