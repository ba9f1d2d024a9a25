/*
 * Renders a collage frame preview off the UI thread. setup stores the frame index, mode and target
 * view, doInBackground builds the bitmap with TCollageEngine.getPreviewStructure, and
 * onPostExecute shows it on the UI thread.
 */
package com.norlerix.art.camera;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

/**
 * Create preview image for frame
 * 
 */
class TTaskFramePreview extends AsyncTask<Void, Void, Void> {
	public int frame_id;
	public int mode;
	public Bitmap bmp;
	public ImageView img;

	// no constructor
	public void setup(int frameID, int mode, ImageView img) {
		this.frame_id = frameID;
		this.mode = mode;
		this.img = img;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (Const.debug)
			toLog("TTaskFramePreview - start");
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		if (Const.debug)
			toLog("TTaskFramePreview - end");
		img.setImageBitmap(bmp);
	}

	@Override
	protected Void doInBackground(Void... params) {
		// frame_id indexes TCollageEngine.listFrames directly, so an out-of-range id throws in the
		// background task.
		bmp = TCollageEngine.getPreviewStructure(
				TCollageEngine.listFrames[frame_id], mode);
		return null;
	}

	private void toLog(String mess) {
		if (Const.debug)
			Log.d("SAS-TTaskFramePreview", mess);
	}
}
