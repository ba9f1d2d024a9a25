/*
 * Builds one filter's preview bitmap off the UI thread and places it in an ImageView. Call setup
 * with the filter id, filters manager and target view before execute. doInBackground asks
 * TFiltersManager.getPreview for the bitmap on a worker thread, and onPostExecute sets it on the
 * view on the UI thread.
 */
package com.norlerix.art.camera;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import com.norlerix.art.camera.filters.TFiltersManager;

/**
 * Create preview image for effect
 */

class TTaskEffectPreview extends AsyncTask<Void, Void, Void>{
    public int filter_id;
    public Bitmap bmp;
    public ImageView img;
    
    public TFiltersManager FiltersManager;
    //no constructor
    public void setup(int filterID, TFiltersManager filters, ImageView img){
        filter_id = filterID;
        this.img = img;
        this.FiltersManager = filters;
    }
    
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (Const.debug) toLog("TTaskEffectPreview - start");
    }

    @Override
    protected void onPostExecute(Void result){
        super.onPostExecute(result);
        if (Const.debug) toLog("TTaskEffectPreview - end");
        img.setImageBitmap( bmp );	
    }    
    
    @Override
    protected Void doInBackground(Void... params) {
    	bmp = FiltersManager.getPreview(filter_id, null);
    	return null;
    }
    
	private void toLog(String mess){
		if (Const.debug)
			Log.d("SAS-TTaskEffectPreview", mess);
	}	
}
