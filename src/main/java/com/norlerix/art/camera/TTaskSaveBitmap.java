/*
 * Writes a bitmap to a JPEG file on a worker thread and then reports the file name. setup must run
 * before execute. The bitmap is recycled after the write, so the caller cannot use it afterwards.
 * onComplete, when set, is called on the UI thread.
 */
package com.norlerix.art.camera;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** 
 *Save bitmap to JPEG file in async mode
 */
public class TTaskSaveBitmap extends AsyncTask<Void, Void, Void> {
	public TComposition.onProcessCallback onComplete;
	
	private Bitmap bmp = null;
	public String filename = "";
	
	private boolean result_save = false;
	private boolean isValid = false;
	
	/**
	 * JPEG quality from 0 to 100, passed to Bitmap.compress.
	 */
	public int quality = 95;
	
	//no constructor
	public void setup(Bitmap sBmp, String sFilename){
		bmp = sBmp;
		filename = sFilename;
		isValid = bmp != null && filename.length() > 4;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		result_save = false;
	}

	@Override
	protected Void doInBackground(Void... params) {
		File photo_file = new File(filename);
		
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(photo_file.getPath());
			bmp.compress(Bitmap.CompressFormat.JPEG, quality, out);
			result_save = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (out != null)
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		
		// Recycled whether or not the write succeeded.
		bmp.recycle();
		bmp = null;
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		// Called with the file name whether or not the write succeeded.
		if (onComplete != null)
			onComplete.onComplete(filename);		
	}
	
}
