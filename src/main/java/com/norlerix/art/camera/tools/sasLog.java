/*
 * Sends UI events to Google Analytics: uiClick fills a HitBuilders.EventBuilder from a category,
 * action, label and value and hands it to the tracker held by MyApp. The string constants are the
 * category, action and label names passed to it. The small helpers turn booleans into "on"/"off"
 * labels or 1/0 values.
 */
package com.norlerix.art.camera.tools;

import com.google.android.gms.analytics.HitBuilders;
import com.norlerix.art.camera.MyApp;

public class sasLog { 
	public static final String CAT_MAIN = "main";
	public static final String CAT_OPTIONS = "options";

	// ACT == Actions of the screen
	public static final String ACT_HOMEPAGE = "homepage";
	public static final String ACT_SOUND = "sound";
	public static final String ACT_WATERMARK = "watermark";
	public static final String ACT_SPEECH = "speech";	
	public static final String ACT_RATE = "rate";
	public static final String ACT_FEEDBACK = "feedback";
	public static final String ACT_HQ = "hq";
	public static final String ACT_NQ = "nq";	
	
	
	
	/**
	 * Global switch read on every uiClick call; setting it to false drops events before any
	 * builder is made.
	 */
	public static boolean enabled = true; 

	public static final String TXT_UNKNOWN = "unknown";
	public static final String TXT_ON = "on";
	public static final String TXT_OFF = "off";
	public static final String TXT_FILTER = "filter";
	public static final String TXT_CAPTURE = "capture";
	public static final String TXT_BACK = "back";
	public static final String TXT_CLICK_SHORT = "short-click";
	public static final String TXT_CLICK_LONG = "long-click";
	public static final String TXT_FRONT = "front";
	public static final String TXT_COLLAGE = "collage";
	public static final String TXT_TIMER = "timer";
	public static final String TXT_INTERVAL = "interval";
	
	
	/**
	 * Sentinel meaning "no value": uiClick leaves the event value unset when it receives this
	 * number, so a real value of -9999 cannot be sent.
	 */
	public static final long NO_VALUE = -9999;
	public static final String BTN_EFF_RANDOM  = "btn-eff-random";
	public static final String BTN_SWITCH_CAMERA = "btn-switch-cam";	
	public static final String BTN_EFFECTS = "btn-effects";
	public static final String BTN_COLLAGE = "btn-collage";
	public static final String BTN_BORDER = "btn-border";
	public static final String BTN_VIGNETTE = "btn-vignette";
	public static final String BTN_CAPTURE = "btn-capture";
	public static final String BTN_MICROPHONE = "btn-microphone";
	public static final String BTN_GALLERY = "btn-gallery";
	
	
	
	public static final String ACT_SCREEN_CLICK_PHOTO = "scr_cl_photo";
	public static final String ACT_ROTATE_CAPTURE = "scr_rot_capt";
	
	public static final String BTN_TIMER = "btn-timer";
	
	
	
	/**
	 * An empty string leaves its field unset rather than sending it empty; the strings must not be
	 * null, because equals is called on them. The event is built even when MyApp reports no
	 * tracker, and is then discarded.
	 */
	public static void uiClick(String cat, String action, String label, long value) {
		if (enabled) {
				HitBuilders.EventBuilder e = new HitBuilders.EventBuilder();
				if (!cat.equals("")) e.setCategory(cat);
				if (!action.equals("")) e.setAction(action);
				if (!label.equals("")) e.setLabel(label);
				if (value!=NO_VALUE) e.setValue(value);
				if (MyApp.isTrackerExists())  MyApp.tracker().send(e.build());
			}
		}
	
	
	public static String getBoolText(boolean mode, String sTrue, String sFalse){
		String answer = "";
		answer = (mode) ? sTrue : sFalse;
		return answer;
	}
	
	public static String getOnOff(boolean isOn){
		return getBoolText(isOn, TXT_ON, TXT_OFF);
	}
	

	/**
	 * Numeric form for the event value argument: true becomes 1, false 0.
	 */
	public static int getBoolNumber(boolean isEnabled){
		return (isEnabled) ? 1 : 0;
	}	

}
