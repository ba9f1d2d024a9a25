/*
 * Saves the next rendered GPUImage frame as a JPEG. setup stores the image, target path, rotation
 * angle and optional watermark. doInBackground installs a capture callback on the renderer, sets
 * needCapture, requests a render and returns at once. When the renderer hands over the frame,
 * saveBMPToFile rotates it, draws the watermark, writes the file and recycles the bitmap. A
 * successful save is then reported to onComplete on the main thread.
 */
package com.norlerix.art.camera;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.norlerix.art.camera.filters.MyGPUImage;
import com.norlerix.art.camera.filters.MyGPUImageRenderer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Capture GL frame and save it to JPEG file in async mode */
public class TTaskSaveBitmapGL extends AsyncTask<Void, Void, Void> {
	public TComposition.onProcessCallback onComplete;
	
	public MyGPUImage GPUImage;
	public String filename = "";
	private Bitmap bmp = null;
	private Bitmap watermark = null;
	
	private boolean result_save = false;
	private boolean isValid = false;
	public int quality = 95;
	
	public int angle_rotate = 0;
	
	//no constructor
	public void setup(MyGPUImage sImg, String sFilename, int angle, Bitmap imgWatermark){
		GPUImage = sImg;
		filename = sFilename;
		if (imgWatermark != null)
			watermark = imgWatermark;
		isValid = bmp != null && filename.length() > 4;
		angle_rotate = angle;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		result_save = false;
		if (Const.debug) toLog("TTaskSaveBitmapGL - start");
	}

	
	@Override
	protected Void doInBackground(Void... params) {
		// This method only registers the capture callback and requests a render. The file is
		// written later in onCapture, on the thread the renderer calls it from, and only then is
		// onComplete told, on the main thread, if the file was saved.
		GPUImage.mRenderer.onFrameCapture = new  MyGPUImageRenderer.IFrameCaptureCallback(){
			@Override
			public void onCapture(Bitmap frame) {
				bmp = frame;	
				saveBMPToFile();
				if (result_save && onComplete != null)
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							onComplete.onComplete(filename);
						}});
			}};
		
		// Set after the callback is installed, so the callback is in place before the capture is
		// requested.
		GPUImage.mRenderer.needCapture = true;
		
		GPUImage.requestRender();	
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		if (Const.debug) toLog("TTaskSaveBitmapGL - end");
	}
	
	private void saveBMPToFile(){
		if (bmp == null){
			if (Const.debug) toLog(" > Task: saveBMPToFile() Bitmap == null!!!");
			return;
		}
		if (Const.debug){
			toLog(" > CapturedGL: " + bmp.getWidth() + "x" + bmp.getHeight() + " Angle: " + angle_rotate);
			toLog(" > Save: " + filename);
		}

		// Rotates by angle_rotate degrees with filtering; 90 or 270 swaps width and height, so
		// 1280x720 becomes 720x1280.
		if (angle_rotate != 0){
			Matrix matrix = new Matrix(); 
			matrix.postRotate(angle_rotate); 
			bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
		}
		
		if (watermark != null){
			// The watermark is drawn onto a mutable ARGB_8888 copy, and the source bitmap is
			// recycled.
			Bitmap imgFinal = bmp.copy(Bitmap.Config.ARGB_8888, true);
			bmp.recycle();
			bmp = null;
			TCollageEngine.drawWatermark(imgFinal, watermark);
			bmp = imgFinal;
		}				
		
		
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

		// The bitmap that was written is recycled after the write, whatever the outcome.
		bmp.recycle();
		bmp = null;
	}
	
	private void toLog(String mess){
		if (Const.debug)
			Log.d("SAS-TTaskSaveBitmapGL", mess);
	}
}
