/*
 * Holds the app's user settings and copies most of them to and from the SharedPreferences file
 * "options". Save writes the flags, the selected effect, collage, timer and vignette indexes, the
 * microphone level and the button list, then commits; Load reads the same keys back. Load's
 * defaults equal the field initialisers, so loading with nothing saved leaves every field as
 * constructed.
 */
package com.norlerix.art.camera;

import android.app.Activity;
import android.content.SharedPreferences;

public class TOptions {

	public static final String PREFS_NAME = "options";

	public boolean use_sound = true;
	public boolean use_speak = false;
	public boolean use_hq = false;
	public boolean use_watermark = true;
	public boolean use_click_photo = true;
	public boolean use_microphone = false;
	public boolean use_rotate_capture = false;
	public int current_id_effect = 0;
	public int current_id_timestep = 2;
	public int current_id_collage = 0;
	public int current_id_vignette = 0;
	public float mic_max_level = 0;

	/**
	 * Stored as one string under list_btn; empty when never saved.
	 */
	public String list_buttons = "";

	/**
	 * Save and Load touch neither these fields through count_photos nor use_microphone, so they
	 * keep only values set during this run.
	 */
	public int curr_camera_id = 0;
	public int uni_preview_w = 0;
	public int uni_preview_h = 0;

	public boolean isFirstRun = true;
	public int count_launch = 0;
	public int count_photos = 0;

	/**
	 * These strings are the stored names; after renaming one, values saved under the old name are
	 * no longer read and Load falls back to the default.
	 */
	private final String KEY_USE_SOUND = "use_sound";
	private final String KEY_USE_SPEAK = "use_speak";
	private final String KEY_USE_HQ = "use_hq";
	private final String KEY_USE_WATERMARK = "use_watermark";
	private final String KEY_USE_CLICK_PHOTO = "use_click_photo";
	private final String KEY_USE_ROT_CAPT = "use_rot_capt";
	private final String KEY_MIC_MAX_LEVEL = "mic_max_lvl";
	private final String KEY_LIST_BTN = "list_btn";
	private final String KEY_CURR_ID_EFFECT = "id_effect";
	private final String KEY_CURR_ID_COLLAGE = "id_collage";
	private final String KEY_CURR_ID_TIMER_C = "id_timer_c";
	private final String KEY_CURR_ID_VIGNETTE = "id_vignette";


	public void Save(Activity activity) {
		// Mode 0 is MODE_PRIVATE, so the file is private to this app.
		SharedPreferences prefs = activity.getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = prefs.edit();

		editor.putBoolean(KEY_USE_SOUND, use_sound);
		editor.putBoolean(KEY_USE_SPEAK, use_speak);
		editor.putBoolean(KEY_USE_HQ, use_hq);
		editor.putBoolean(KEY_USE_WATERMARK, use_watermark);
		editor.putBoolean(KEY_USE_CLICK_PHOTO, use_click_photo);
		editor.putBoolean(KEY_USE_ROT_CAPT, use_rotate_capture);
		editor.putInt(KEY_CURR_ID_EFFECT, current_id_effect);
		editor.putInt(KEY_CURR_ID_COLLAGE, current_id_collage);
		editor.putInt(KEY_CURR_ID_TIMER_C, current_id_timestep);
		editor.putInt(KEY_CURR_ID_VIGNETTE, current_id_vignette);
		editor.putFloat(KEY_MIC_MAX_LEVEL, mic_max_level);
		editor.putString(KEY_LIST_BTN, list_buttons);

		// commit writes to storage before returning, blocking the calling thread.
		editor.commit();
	}

	public void Load(Activity activity) {
		SharedPreferences prefs = activity.getSharedPreferences(PREFS_NAME, 0);

		use_sound = prefs.getBoolean(KEY_USE_SOUND, true);
		use_speak = prefs.getBoolean(KEY_USE_SPEAK, false);
		use_hq = prefs.getBoolean(KEY_USE_HQ, false);
		use_watermark = prefs.getBoolean(KEY_USE_WATERMARK, true);
		use_click_photo = prefs.getBoolean(KEY_USE_CLICK_PHOTO, true);
		use_rotate_capture = prefs.getBoolean(KEY_USE_ROT_CAPT, false);
		current_id_effect = prefs.getInt(KEY_CURR_ID_EFFECT, 0);
		current_id_collage = prefs.getInt(KEY_CURR_ID_COLLAGE, 0);
		// Timer index defaults to 2, the field's initial value.
		current_id_timestep = prefs.getInt(KEY_CURR_ID_TIMER_C, 2);
		current_id_vignette = prefs.getInt(KEY_CURR_ID_VIGNETTE, 0);
		mic_max_level = prefs.getFloat(KEY_MIC_MAX_LEVEL, 0);
		list_buttons = prefs.getString(KEY_LIST_BTN, "");
	}
}
