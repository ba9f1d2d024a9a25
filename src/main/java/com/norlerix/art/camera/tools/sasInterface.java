/*
 * Static helpers for an Activity's UI and the device: they convert between dp and pixels by screen
 * density, set text, typeface, colour, shadow, background and visibility on views, check whether a
 * package is installed, and open a store page. Each "ByID" method looks its view up with the
 * owner's findViewById and passes the result to the matching view-based method. That method does
 * nothing and returns false when the view is null, so an id absent from the current layout is
 * tolerated. An id that names a view of a different class makes the cast throw ClassCastException.
 */
package com.norlerix.art.camera.tools;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

public class sasInterface {
	private static final String TAG = "sas-interface";

	public static String getText(int id, Activity act){
		return act.getResources().getString(id);
	}	
	/**
	 * Scales by densityDpi / 160, the baseline density at which one dp is one pixel; at 480 dpi,
	 * 10 dp gives 10 * 3.0 = 30 px.
	 */
	public static float convertDpToPixel(float dp, Context context){
	    Resources resources = context.getResources();
	    DisplayMetrics metrics = resources.getDisplayMetrics();
	    float px = dp * (metrics.densityDpi / 160f);
	    return px;
	}

	/**
	 * Inverse of convertDpToPixel: at 480 dpi, 30 px gives 10 dp.
	 */
	public static float convertPixelsToDp(float px, Context context){
	    Resources resources = context.getResources();
	    DisplayMetrics metrics = resources.getDisplayMetrics();
	    float dp = px / (metrics.densityDpi / 160f);
	    return dp;
	}		

	/**
	 * Returns true only when the label exists. A null txt is still passed to setText here, unlike
	 * the font and colour setters below, which keep the current text when txt is null.
	 */
	public static Boolean setLabelText(TextView lbl, String txt){
		Boolean res = false;
		if (lbl != null) {
			lbl.setText(txt);
			res = true;
		}
		return res;
	}
	
	public static Boolean setLabelTextByID(int id, Activity owner, String txt){
		return setLabelText((TextView)owner.findViewById(id), txt);
	}

	/**
	 * Finds the label among group and its descendants rather than in a whole Activity, so it works
	 * on inflated rows or dialogs; group itself must not be null.
	 */
	public static Boolean setChildLabelText(View group, int idLabel, String txt){
		Boolean res = false;
 		res = setLabelText((TextView)group.findViewById(idLabel), txt);
		return res;
	}	
		
	public static Boolean setLabelFont(TextView lbl, Typeface font_icon, String txt){
		Boolean res = false;
			if (lbl != null) {
				lbl.setTypeface(font_icon);
				// Clearing the transformation method shows the text exactly as given rather than
				// transformed, for example into all caps.
				lbl.setTransformationMethod(null);
				if (txt!=null) lbl.setText(txt);
				res = true;
			}
		return res;
	}

	public static Boolean setLabelFontByID(int id, Activity owner, Typeface font_icon, String txt){
		return setLabelFont((TextView)owner.findViewById(id), font_icon, txt);
	}
	
	public static Boolean setLabelTextColor(TextView lbl, int colorText, String txt){
		Boolean res = false;
		if (lbl != null) {
			lbl.setTextColor(colorText);
			if (txt!=null) lbl.setText(txt);
			res = true;
			}
		return res;
	}

	public static Boolean setLabelTextColorByID(int id, Activity owner, int colorText, String txt){
		return setLabelTextColor((TextView)owner.findViewById(id),colorText, txt);
	}
	
	public static Boolean setButtonTextColor(Button btn, int colorText, String txt){
		Boolean res = false;
			if (btn != null) {
				btn.setTextColor(colorText);
				if (txt!=null) btn.setText(txt);
				res = true;
			}
		return res;
	}

	public static Boolean setButtonTextColorByID(int id, Activity owner, int colorText, String txt){
		return setButtonTextColor((Button)owner.findViewById(id), colorText, txt);
	}	
	public static Boolean setButtonText(Button btn, String txt){
		Boolean res = false;
			if (btn != null) {
				btn.setTransformationMethod(null);
				btn.setText(txt);
				res = true;
			}
		return res;
	}

	public static Boolean setButtonTextByID(int id, Activity owner, String txt){
		return setButtonText((Button)owner.findViewById(id), txt);
	}
	
	public static Boolean setButtonFont(Button btn, Typeface font_icon, String txt){

		Boolean res = false;
			if (btn != null) {
				btn.setTypeface(font_icon);
				btn.setTransformationMethod(null);
				if (txt!=null) btn.setText(txt);
				res = true;
			}
		return res;
	}
	
	public static Boolean setButtonFontByID(int id, Activity owner, Typeface font_icon, String txt){
		return setButtonFont((Button)owner.findViewById(id), font_icon, txt);
	}	
	
	
	/**
	 * Both flags are Boolean objects unboxed in the tests, so a null flag throws
	 * NullPointerException wherever it is read. GONE frees the view's layout space; INVISIBLE
	 * hides the view but keeps its space.
	 */
	public static void setVisible(View v, Boolean isVisible, Boolean asGone){
	 if (v != null) {
		 if (isVisible==true) 
			 v.setVisibility(View.VISIBLE);
		 else { 
			 if (asGone) v.setVisibility(View.GONE);
				 else v.setVisibility(View.INVISIBLE);
		 	}		 
		 }
	}
	
	public static void setVisibleByID(int id, Activity owner, Boolean isVisible, Boolean asGone){
		setVisible(owner.findViewById(id), isVisible, asGone);
	}
	
	public static void setColorBackgroundByID(int id, Activity owner, int color){
	 View v = owner.findViewById(id);
		if (v != null) {
			v.setBackgroundColor(color);
			}	 
	}
	
	public static void setLabelShadowByID(int id, Activity owner){
	  // The blur radius is 1 dp converted to pixels, while the x and y offsets are a fixed 1 px
	  // each, so only the blur scales with density.
	  float shadow_size = convertDpToPixel(1.0f,owner);
	  TextView  lbl = (TextView)owner.findViewById(id);
		if (lbl != null) lbl.setShadowLayer(shadow_size, 1.0f, 1.0f, Color.BLACK);  
	}

	public static void setButtonShadowByID(int id, Activity owner){
	  float shadow_size = convertDpToPixel(1.0f,owner);
	  Button  btn = (Button)owner.findViewById(id);
		if (btn != null) btn.setShadowLayer(shadow_size, 1.0f, 1.0f, Color.BLACK);  
	}	
	
	
	/**
	 * Despite its name, uri must be a package name. The method returns false only when the lookup
	 * throws NameNotFoundException.
	 */
	public static boolean isAppInstalled(String uri, Activity _owner) {
				PackageManager pm = _owner.getPackageManager();
				boolean app_installed = false;
				try {
				pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
				app_installed = true;
				} catch (PackageManager.NameNotFoundException e) {
				app_installed = false;
				}
				return app_installed;
				}

	
	public static void showAppMarketPage(String packageName, Activity _owner) {
		 Uri uri = Uri.parse("market://details?id=" + packageName);
		    Intent intent = new Intent(Intent.ACTION_VIEW); 
		    intent.setData(uri);
		    if (!_myStartActivity(intent, _owner)) {
				 uri = Uri.parse("https://play.google.com/store/apps/details?id=" + packageName);
			 	    intent.setData(uri);
					if(!_myStartActivity(intent, _owner)){ 
						mess("Could not open Android market, please install the market app.",_owner);
						}
		    	}
	}	
	
	/**
	 * Only ActivityNotFoundException is caught; any other exception from startActivity reaches the
	 * caller.
	 */
	private static boolean _myStartActivity(Intent aIntent, Activity _owner) {
		boolean started = false;
	    try {
	        _owner.startActivity(aIntent);
	        started = true;
	    } catch (ActivityNotFoundException e) {
	     // do nothing        
	    }
	    return started;
	}
		
	public static void mess(String txt, Activity _owner){
		Toast.makeText(_owner, txt, Toast.LENGTH_SHORT).show();
	}
	
}
