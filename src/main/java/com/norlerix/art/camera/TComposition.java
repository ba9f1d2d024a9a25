/*
 * Collects a series of photo files for one collage and builds the collage bitmap once enough are
 * gathered. Capture writes each bitmap to a numbered cache file in the background, while addPhoto
 * records an already saved file; both keep isCaptureLoop in step with count_photos_need.
 * runGenerator calls onBefore, composes list_photos into _bitmap on a background thread, then on
 * the UI thread deletes the files, empties the list and calls onEnd. Static helpers give the DCIM
 * output folder and timestamped media file names.
 */
package com.norlerix.art.camera;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.norlerix.art.camera.tools.sasFiles;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class TComposition {

	private static String TAG = "SAS-Composition";

	public boolean manual_capture = false;
	public boolean isCaptureLoop = false;
	public int time_step = 300;
	/**
	 * Labels for capture intervals; getStepMSByIndex turns an index here into milliseconds.
	 */
	public static String[] listTimeStep = {"0", "1/2", "1", "2", "3", "4", "5", "10"};
	/**
	 * ARGB border colours; index 0 is fully transparent.
	 */
	public static int[] listBorderColors = {
			0x00000000,
			0xFFFFFFFF,
			0xFFFFC107,
			0xFFFF69B4,
			0xFF4CAF50,
			0xFF03A9F4,
			0xFFF44336,
			0xFF9E9E9E,
			0xFF000000
	};

	public static final int MEDIA_TYPE_IMAGE = 1;
	public static final int MEDIA_TYPE_VIDEO = 2;

	public int focused_id_frame = 0;
	public int focused_time_step = 2;
	public int focused_border_color = 0;
	public boolean random_effect_auto = false;
	public int angle_rotate = 0;
	/**
	 * needPhoto, isCaptureLoop and the generator checks all compare list_photos.size() with this.
	 */
	public int count_photos_need = 4;

	public String id = "";
	public boolean valid = false;

	public ArrayList<String> list_photos = new ArrayList<>();

	private Canvas _canvas;
	private Activity _owner;
	/**
	 * Last generated collage, written on the background thread by TTaskGenerator.
	 */
	public Bitmap _bitmap;

	public onProcessExCallback onCollageGenerator;
	public onProcessCallback onSavePhotoStep;

	public interface onProcessExCallback {
		void onBefore();
		void onEnd();
	}

	public interface onProcessCallback {
		void onComplete(String sFilename);
	}

	public TComposition(Activity ownerAct) {
		_owner = ownerAct;
	}

	public void Capture(Bitmap bmp) {
		// Named before the add, so the capture at list position N goes to photoN.jpg in the cache
		// dir.
		String tmp_file = getTempName();

		if (Const.debug) toLog("Capture()");

		if (time_step < 300) time_step = 300;
		list_photos.add(tmp_file);
		// Example: with 4 needed, stays true through the third photo and turns false on the
		// fourth.
		isCaptureLoop = list_photos.size() < count_photos_need;

		// The path is already in the list before the write finishes; onStepComplete runs when the
		// task invokes its onComplete.
		TTaskSaveBitmap TSB = new TTaskSaveBitmap();
		TSB.setup(bmp, tmp_file);
		TSB.onComplete = new onProcessCallback() {
			@Override
			public void onComplete(String sFilename) {
				onStepComplete(sFilename);
			}
		};
		TSB.execute();
	}

	public void addPhoto(String sFilename) {
		if (Const.debug) toLog("addPhoto(" + sFilename + "), Count: " + list_photos.size() + ", TimeStep: " + time_step);
		list_photos.add(sFilename);
		isCaptureLoop = list_photos.size() < count_photos_need;
	}

	public void checkGenerator() {
		// Only a zero or negative interval builds the collage automatically once enough photos
		// exist.
		if (time_step <= 0) {
			if (list_photos.size() >= count_photos_need) {
				runGenerator();
			}
		}
	}

	public int getPhotoStepIndex() {
		return list_photos.size();
	}

	private void onStepComplete(String sFilename) {
		// An empty name skips both the step callback and the generator check.
		if (!sFilename.isEmpty()) {
			if (onSavePhotoStep != null) {
				onSavePhotoStep.onComplete(sFilename);
			}

			if (time_step <= 0) {
				if (list_photos.size() >= count_photos_need) {
					runGenerator();
				}
			}
		}
	}

	public void runGenerator() {
		// Ends the capture loop before the background build starts.
		isCaptureLoop = false;
		if (onCollageGenerator != null) {
			onCollageGenerator.onBefore();
		}
		new TTaskGenerator().execute();
	}

	public int getStepMSByIndex(int index) {
		int res = 0;

		// Index is clamped into the list: 2 gives "1" and 1000 ms, 1 gives "1/2" and 700 ms, 99
		// gives "10" and 10000 ms.
		if (index < 0) index = 0;
		if (index >= listTimeStep.length) index = listTimeStep.length - 1;
		String txtTime = listTimeStep[index];

		if (txtTime.equals("0")) {
			res = 0;
		} else if (txtTime.equals("Manual")) {
			res = 0;
		} else if (txtTime.equals("1/4")) {
			res = 250;
		} else if (txtTime.equals("1/2")) {
			res = 700;
		} else if (txtTime.equals("1")) {
			res = 1000;
		} else if (txtTime.equals("2")) {
			res = 2000;
		} else if (txtTime.equals("3")) {
			res = 3000;
		} else if (txtTime.equals("4")) {
			res = 4000;
		} else if (txtTime.equals("5")) {
			res = 5000;
		} else if (txtTime.equals("10")) {
			res = 10000;
		}

		return res;
	}

	public boolean needPhoto() {
		return list_photos.size() < count_photos_need;
	}

	public Bitmap getCurrentFrame(int step) {
		// Negative frame ids are reset to 0 before indexing listFrames.
		if (focused_id_frame < 0)
			focused_id_frame = 0;

		return TCollageEngine.getPreviewStructure(TCollageEngine.listFrames[focused_id_frame], step);
	}

	private void generageComposition() {
		_bitmap = TCollageEngine.generateCollage(
				list_photos,
				focused_id_frame,
				angle_rotate
		);
	}

	public void Clear() {
		if (Const.debug) toLog("Clear()");
		// Deletes each listed path that is an existing regular file, then empties the list, so
		// names restart from photo0.jpg.
		for (int i = 0; i < list_photos.size(); i++) {
			File tmpFile = new File(list_photos.get(i));
			if (tmpFile.exists() && tmpFile.isFile()) {
				tmpFile.delete();
				if (Const.debug) toLog(" > Delete: " + tmpFile.getPath());
			}
		}

		list_photos.clear();
	}

	public String getTempName() {
		File outputDir = _owner.getCacheDir();
		return sasFiles.asPath(outputDir.getPath()) + "photo" + list_photos.size() + ".jpg";
	}

	public static String getStorageFolder(String subFolder) {
		File mediaStorageDir;

		// An empty sub-folder means Const.FOLDER_GALLERY under the public DCIM directory.
		if (subFolder.equals("")) {
			subFolder = Const.FOLDER_GALLERY;
		}

		mediaStorageDir = new File(
				Environment.getExternalStoragePublicDirectory(
					Environment.DIRECTORY_DCIM), subFolder
		);

		return sasFiles.asPath(mediaStorageDir.getPath());
	}

	public static File getOutputMediaFile(int type) {
		File outMedia = null;
		File mediaStorageDir = new File(getStorageFolder(""));

		// Create the storage directory if it does not exist
		if (!mediaStorageDir.exists()) {
			// Returns null if the folder is missing and cannot be created.
			if (!mediaStorageDir.mkdirs()) {
				Log.d("MyCameraApp", "failed to create directory");
				return null;
			}
		}

		// Create a media file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		// Names are stamped to the second, so two calls of one type within a second give the same
		// path; other types return null.
		if (type == MEDIA_TYPE_IMAGE){
			outMedia = new File(
					mediaStorageDir.getPath()
							+ File.separator
							+ "IMG_" + timeStamp + ".jpg"
			);
		} else if(type == MEDIA_TYPE_VIDEO) {
			outMedia = new File(
					mediaStorageDir.getPath()
							+ File.separator
							+ "VID_"+ timeStamp + ".mp4"
			);
		} else {
			return null;
		}

		return  outMedia;
	}

	private void toLog(String mess) {
		if (Const.debug) {
			Log.d(TAG, mess);
		}
	}

	// ===============================================================
	class TTaskGenerator extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Runs off the UI thread; onPostExecute then clears the source files before onEnd, so
			// listeners read _bitmap with list_photos already empty.
			generageComposition();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			Clear();

			if (onCollageGenerator != null) {
				onCollageGenerator.onEnd();
			}
		}
	}
}
