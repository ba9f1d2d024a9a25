/*
 * Runs a GPUImage filter over a bitmap on a background thread, optionally draws a watermark on the
 * result, writes it as a JPEG, and reports the saved path on the main thread. setup must be called
 * before execute so that the bitmap, filter, context and path are in place, and quality can be
 * changed until then. onPreExecute clears the success flag, doInBackground sets it only after
 * writing without an exception, and onPostExecute calls onComplete only when the flag is set.
 */
package com.norlerix.art.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class TTaskSaveBitmapHQ extends AsyncTask<Void, Void, Void> {

    private Bitmap bmp = null;
    private Bitmap watermark = null;
    private Context context;
    public String filename = "";
    private GPUImageFilter filter = null;
    private boolean result_save = false;
    private boolean isValid = false;
    public TComposition.onProcessCallback onComplete;
    public int quality = 95;

    public TTaskSaveBitmapHQ() {
        super();
    }

    /**
     * Stores the references as given; isValid is true only for a non-null bitmap and a path longer
     * than four characters, so "a.jpg" (5) passes and ".jpg" (4) fails.
     */
    public void setup(Bitmap sBmp, Bitmap sWtrm, String sFilename, GPUImageFilter sFilter, Context c) {

        bmp = sBmp;
        watermark = sWtrm;
        filename = sFilename;
        filter = sFilter;
        context = c;

        isValid = (bmp != null && filename.length() > 4);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // Clears the flag before the work starts, so onPostExecute only sees success recorded by
        // this run.
        result_save = false;
    }

    @Override
    protected Void doInBackground(Void... params) {

        GPUImage mGPUImage = new GPUImage(context);
        mGPUImage.setImage(bmp);
        mGPUImage.setFilter(filter);
        // The filtered bitmap replaces bmp, so the watermark and the JPEG both use the filtered
        // pixels.
        bmp = mGPUImage.getBitmapWithFilterApplied();

        if (watermark != null) {
            // TCollageEngine.drawWatermark receives the filtered bitmap before compression, so any
            // change it makes to that bitmap ends up in the file.
            TCollageEngine.drawWatermark(bmp, watermark);
        }

        File photo_file = new File(filename);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(photo_file.getPath());
            // quality is the JPEG quality from 0 to 100, default 95; result_save turns true only
            // if opening the stream and compress both finish without throwing.
            bmp.compress(Bitmap.CompressFormat.JPEG, quality, out);
            result_save = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Frees the filtered bitmap's pixels once the write has finished; bmp must not be used
        // after this point.
        bmp.recycle();
        bmp = null;

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        // в основном потоке дёргаем обработчик завершения сохранения
        if (onComplete != null && result_save) {

            // Receives the filename only when the photo was saved.
            onComplete.onComplete(filename);
        }
    }


}
