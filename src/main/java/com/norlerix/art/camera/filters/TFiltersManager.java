/*
 * Builds GPU image filters from an integer index and renders previews with them. Each index from 0
 * to 34 gets its own case in getFilter, and the title at the same position in listFilters names
 * it: 19 is "Gray" and builds the grayscale filter, and 30 is "Amatorka" and builds the lookup
 * filter. getFocusedFilter and getPreview both go through getFilter, so every call returns a new
 * filter instance. The only state kept per manager is the Context used for resources and the
 * focused index.
 */
package com.norlerix.art.camera.filters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.norlerix.art.camera.R;
import com.norlerix.art.camera.insta.IF1977Filter;
import com.norlerix.art.camera.insta.IFAmaroFilter;
import com.norlerix.art.camera.insta.IFBrannanFilter;
import com.norlerix.art.camera.insta.IFEarlybirdFilter;
import com.norlerix.art.camera.insta.IFHefeFilter;
import com.norlerix.art.camera.insta.IFHudsonFilter;
import com.norlerix.art.camera.insta.IFInkwellFilter;
import com.norlerix.art.camera.insta.IFLomofiFilter;
import com.norlerix.art.camera.insta.IFLordKelvinFilter;
import com.norlerix.art.camera.insta.IFNashvilleFilter;
import com.norlerix.art.camera.insta.IFNormalFilter;
import com.norlerix.art.camera.insta.IFRiseFilter;
import com.norlerix.art.camera.insta.IFSierraFilter;
import com.norlerix.art.camera.insta.IFSutroFilter;
import com.norlerix.art.camera.insta.IFToasterFilter;
import com.norlerix.art.camera.insta.IFValenciaFilter;
import com.norlerix.art.camera.insta.IFWaldenFilter;
import com.norlerix.art.camera.insta.IFXproIIFilter;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageBulgeDistortionFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageColorInvertFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageCrosshatchFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageEmbossFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGaussianBlurFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageLookupFilter;
import jp.co.cyberagent.android.gpuimage.GPUImagePixelationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImagePosterizeFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSepiaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSharpenFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSketchFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSmoothToonFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSobelEdgeDetection;
import jp.co.cyberagent.android.gpuimage.GPUImageSwirlFilter;

public class TFiltersManager {

    private Context context = null;
    /**
     * Order matters: getFilterTitle, getTotalCount and isValidIndex all read this array, and
     * position i must stay in step with case i of getFilter when entries are added or moved.
     */
    public static String[] listFilters = new String[]{"Natural", "Retro", "Cameo", "Scarlett", "Hawk", "Light", "Huston", "Grace", "Barcelona", "London",
            "Moron", "Normal", "Diamond", "Holly", "Bella", "Lester", "Venice", "Luna", "Star", "Gray",
            "Inverter", "Sepia", "SmoothToon", "Sketch", "Pixel", "Contrast", "Sharpness", "Edge", "Emboss", "Posterize",
            "Amatorka", "Blur", "Crosshatch", "Bulge Distortion", "Swirl"};

    /**
     * Not range-checked here; an out-of-range value reaches getFilter's default and yields the
     * plain pass-through filter.
     */
    public int focused_filter_index = 0;

    public TFiltersManager(Context context) {
        this.context = context;
    }

    public GPUImageFilter getFocusedFilter() {
        return getFilter(focused_filter_index);
    }

    /**
     * Returns a new filter on every call, so callers own the result. Any index without a case,
     * including negatives and 35 or more, falls through to the default.
     */
    public GPUImageFilter getFilter(int effId) {
        switch (effId) {
            case 1:
                return new IF1977Filter(context);
            case 2:
                return new IFAmaroFilter(context);
            case 3:
                return new IFBrannanFilter(context);
            case 4:
                return new IFEarlybirdFilter(context);
            case 5:
                return new IFHefeFilter(context);
            case 6:
                return new IFHudsonFilter(context);
            case 7:
                return new IFInkwellFilter(context);
            case 8:
                return new IFLomofiFilter(context);
            case 9:
                return new IFLordKelvinFilter(context);
            case 10:
                return new IFNashvilleFilter(context);
            case 11:
                return new IFNormalFilter(context);
            case 12:
                return new IFRiseFilter(context);
            case 13:
                return new IFSierraFilter(context);
            case 14:
                return new IFSutroFilter(context);
            case 15:
                return new IFToasterFilter(context);
            case 16:
                return new IFValenciaFilter(context);
            case 17:
                return new IFWaldenFilter(context);
            case 18:
                return new IFXproIIFilter(context);
            case 19:
                return new GPUImageGrayscaleFilter();
            case 20:
                return new GPUImageColorInvertFilter();
            case 21:
                return new GPUImageSepiaFilter();
            case 22:
                return new GPUImageSmoothToonFilter();
            case 23:
                return new GPUImageSketchFilter();
            case 24:
                GPUImagePixelationFilter pixel = new GPUImagePixelationFilter();
                // A fixed pixel size of 8 is set here, overriding the filter's own default.
                pixel.setPixel(8f);
                return pixel;
            case 25:
                return new GPUImageContrastFilter(2.0f);
            case 26:
                return new GPUImageSharpenFilter();
            case 27:
                return new GPUImageSobelEdgeDetection();
            case 28:
                return new GPUImageEmbossFilter();
            case 29:
                return new GPUImagePosterizeFilter();
            case 30:
                GPUImageLookupFilter amatorka = new GPUImageLookupFilter();
                // Decodes the lookup bitmap from resources on every call, so each call for this
                // index costs a fresh decode.
                amatorka.setBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.lookup_amatorka));
                return amatorka;
            case 31:
                return new GPUImageGaussianBlurFilter();
            case 32:
                GPUImageCrosshatchFilter crosshatch = new GPUImageCrosshatchFilter();
                // Spacing is 20% of 0 to 0.06, giving 0.012; the line width is 60% of 0 to 0.006,
                // giving 0.0036.
                crosshatch.setCrossHatchSpacing(range(20, 0.0f, 0.06f));
                crosshatch.setLineWidth(range(60, 0.0f, 0.006f));
                return crosshatch;
            case 33:
                return new GPUImageBulgeDistortionFilter();
            case 34:
                GPUImageSwirlFilter swirl = new GPUImageSwirlFilter();
                // The swirl angle is 10% of 0 to 2, giving 0.2.
                swirl.setAngle(range(10, 0f, 2f));
                return swirl;
            // Index 0 and every unknown index share this branch, which is the library's base
            // filter with no effect.
            case 0:
            default:
                return new GPUImageFilter();
        }
    }

    /**
     * A null thumbnail is swapped for the bundled sample drawable, so previews work before any
     * real image exists. A new GPUImage and a new filter are made for each call, and the filtered
     * copy is returned.
     */
    public Bitmap getPreview(int effID, Bitmap sThumb) {
        if (sThumb == null) {
            sThumb = BitmapFactory.decodeResource(context.getResources(), R.drawable.sample_effect);
        }
        GPUImage mGPUImage = new GPUImage(context);
        mGPUImage.setImage(sThumb);
        mGPUImage.setFilter(getFilter(effID));
        return mGPUImage.getBitmapWithFilterApplied();
    }

    /**
     * An out-of-range index yields the literal "Unknown" instead of throwing.
     */
    public String getFilterTitle(int index) {
        return  isValidIndex(index) ? listFilters[index] : "Unknown";
    }

    public int getTotalCount() {
        return listFilters.length;
    }

    /**
     * Maps a percentage linearly onto start to end. For example, 50 with 0 and 2 gives 1.0. Values
     * outside 0 to 100 are not clamped and go past the ends.
     */
    protected float range(final int percentage, final float start,
                          final float end) {
        return (end - start) * percentage / 100.0f + start;
    }

    /**
     * Integer division truncates: 50 percent of 0 to 3 gives 150 / 100 = 1.
     */
    protected int range(final int percentage, final int start, final int end) {
        return (end - start) * percentage / 100 + start;
    }

    /**
     * This bound comes from listFilters only; getFilter has no such check.
     */
    public boolean isValidIndex(int index) {
        return ((index >= 0) && (index < listFilters.length));
    }


}
