/*
 * Stand-in for the GPU (Robolectric shadow): the device reports OpenGL ES 2, as GPUImage needs.
 */
package com.norlerix.art.camera.stubs;

import android.app.ActivityManager;
import android.content.pm.ConfigurationInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

@Implements(ActivityManager.class)
public class ShadowGLDevice extends ShadowActivityManager {
    @Implementation
    @Override
    protected ConfigurationInfo getDeviceConfigurationInfo() {
        ConfigurationInfo info = super.getDeviceConfigurationInfo();
        // Forced to at least ES 2, unlike a real device, which reports its own value.
        info.reqGlEsVersion = Math.max(info.reqGlEsVersion, 0x20000);
        return info;
    }
}
