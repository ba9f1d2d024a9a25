package com.norlerix.art.camera.filters;

import java.util.LinkedList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;

public class TFilterItem {

    private enum vignetteType {
        VT_NONE,
        VT_BLACK,
        VT_WHITE
    }

    public boolean isSingle = true;
    public String title = "";
    /**
     * -1 means no id has been assigned.
     */
    public int id = -1;
    public int idGroup = 0;
    public vignetteType vignette = vignetteType.VT_NONE;
    public List<GPUImageFilter> filters = new LinkedList<GPUImageFilter>();
    public GPUImageFilter filter = null;

    /**
     * With isSingle true it gives the one filter; otherwise it wraps the shared filters list in a
     * fresh group on every call.
     */
    public GPUImageFilter asFilter() {
        return isSingle ? filter : new GPUImageFilterGroup(filters);
    }
}
