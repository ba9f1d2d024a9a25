/*
 * One gallery file's state. The grid adapter reads these package-private fields: filename becomes
 * the title, thumb_mini the image, and selected, is_completed, focused and file_type choose which
 * markers show.
 */
package com.norlerix.art.camera.gallery;

import android.graphics.Bitmap;

public class TGalleryFileData {
    String filename = "";
    String folder = "";
    String file_hash = "";
    TGalleryEngine.fileType file_type = TGalleryEngine.fileType.ftOther;
    boolean selected = false;
    boolean focused = false;
    int degree = 0;
    long file_size = 0;
    long file_date = 0;
    Bitmap thumb = null;
    Bitmap thumb_mini = null; //for gridview holder
    int srcW = 0;
    int srcH = 0;
    /**
     * Starts false; while false, the adapter shows a type icon instead of hiding the marker.
     */
    boolean is_completed = false; //"is completed" flag. hook_busy_thumb for internal uses;
    boolean hook_busy_thumb = false;
    public TGalleryEngine.TTaskGridThumbScaner task_grid = null;

    public TGalleryFileData() {
        is_completed = false;
    }

}
