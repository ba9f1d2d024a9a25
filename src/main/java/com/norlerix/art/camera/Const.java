/*
 * Holds the app's shared switches and constants. debug and isHQ are mutable statics that other
 * classes read and set at run time; the rest are fixed names and limits.
 */
package com.norlerix.art.camera;

import com.norlerix.art.camera.tools.sasTools;

/**
 * App-wide constants and switches.
 */
public class Const {
    /**
     * GalleryActivity passes this as the third argument when it creates TGalleryEngine.
     */
    public static boolean debug = false;
    /**
     * Set from TOptions.use_hq; TCollageEngine picks the larger cell and border sizes with it.
     */
    public static boolean isHQ = false;
    /**
     * The DCIM subfolder photos and collages are saved into.
     */
    public static final String FOLDER_GALLERY = "SelfieCamera";
    public static final String ASSET_FONT_ICONS = "icons.ttf";
    /**
     * Longest gap, in ms, between turning the device and turning it back for TUIRotate.isNeedPhoto.
     */
    public static final long MS_TIMER_CAPTURE_ROTATE = 1500;

    public enum EPhotoSizeType {
        pst1x1, pst3x4,
        pstW2, pstW3, pstW4,
        pstH2, pstH3, pstH4,
        pst23H, pst23W
    }

    public static boolean is_sdk(int sdk_min) {
        return sasTools.is_sdk(sdk_min);
    }
}
