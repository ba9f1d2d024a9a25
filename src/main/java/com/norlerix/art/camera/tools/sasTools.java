/*
 * Static utilities: debug logging, date formatting, case-insensitive substring search and
 * extraction, random numbers, integer parsing with a fallback, readable byte sizes, megapixel and
 * aspect-ratio text for image sizes, names of common resolutions, and SDK level checks. The only
 * mutable state is the nearest-ratio tracker shared by getAspectRatio and _check_min_ratio.
 */
package com.norlerix.art.camera.tools;

import android.os.Build;
import android.text.format.DateFormat;
import android.util.Log;

import java.util.Date;
import java.util.Random;

public class sasTools {
private static final String TAG = "sas-tools";



public static void log(String txt) {
	Log.d(TAG, txt);
	}

public static void log2(String title, String txt) {
	Log.d("sas", title + ": " + txt);
	}

public static String getDate(String sFormat) {
	Date dt = new Date();
	return DateFormat.format(sFormat, dt).toString();
	}

public static String get_date_ex(String sFormat, java.sql.Date date) {
	return DateFormat.format(sFormat, date).toString();
	}


/**
 * Both sides are lowercased, so "Photo" contains "OT". An empty text or sub gives false, and null
 * for either throws.
 */
public static boolean isStringExists(String text, String sub){
	String res;
	boolean answer = false;
	
	res = sub.toLowerCase();
	text = text.toLowerCase();
	if ((!res.equals("")) && (!text.equals(""))){
		answer = text.contains(res);
		}
	return answer;
}

public static String extractTextValue(String text){
	// extract between the first "(" and the first ")" after it
	String answer = "";
	int b1 = text.indexOf("(");
	int b2 = text.indexOf(")", b1);
	// "a (b) c" gives "b", and so does "a) (b) c".
	if ((b1>=0) && (b2>=0)) {
		answer = text.substring(b1+1, b2);
		}
	return answer;
}

/**
 * Indexes come from the lowercased copy, but the substring is cut from the original text, so the
 * result keeps its case. The end marker is searched for only after the whole start marker, so
 * "Size [10] px" with "[" and "]" gives "10".
 */
public static String extractTextEx(String text, String txt_start, String txt_end){
	// extract between the first txt_start and the first txt_end after it, ignoring case
	String answer="";
	String str_lower = text.toLowerCase();
	int b1 = str_lower.indexOf(txt_start.toLowerCase());
	int b2 = str_lower.indexOf(txt_end.toLowerCase(), b1 + txt_start.length());
	if ((b1>=0) && (b2>=0)) {
		answer = text.substring(txt_start.length() + b1, b2);
		}
	return answer;
}
	
/**
 * The prefix test ignores case, but replace is case-sensitive and removes every occurrence of
 * sMarker. So "Size: 10" with marker "size:" passes the test yet returns "Size: 10" unchanged.
 */
public static String checkMarkerExtractValue(String sText, String sMarker, String sDef) {
	String res = sDef;
	if (sText.toLowerCase().startsWith(sMarker.toLowerCase())){
		res = sText.replace(sMarker, "").trim();
		}
	return res;
}


/**
 * Returns a value in smin..smax inclusive: for 1 and 6, nextInt(6) gives 0..5, and adding 1 gives
 * 1..6. smax must be at least smin, because nextInt needs a positive bound.
 */
public static int getRandomNumber(int smin, int smax){
	Random random = new Random();
    for(int i = 0; i < 15; i++) {
            random.nextInt(5);
    }
    return random.nextInt((smax - smin) + 1) + smin;
}

/**
 * Returns 0 when parsing fails, including for null, so a real "0" and bad input look the same.
 */
public static int strToInt(String key_code){
	int myNum = 0;
	try {
	    	myNum = Integer.parseInt(key_code);
	} catch(NumberFormatException nfe) {
	    System.out.println("Could not parse " + nfe);
	}
	return myNum;
}

public static String getBoolText(Boolean isTrue, String txt_true, String txt_false){
	return isTrue ? txt_true : txt_false;
}

/**
 * Each tier uses integer division, so fractions are cut off. For example, 5,000,000 is not above
 * 10,485,760, so it shows as "4882 Kb", while 3 shows as "24 Bits".
 */
public static String sizeFormat(long sSize){
	String answer = "";
	if (sSize > 2073741824L) {
		answer = ""+(sSize / (1024 * 1024 * 1024)) + " Gb";	
		} else {
			if (sSize > 10 * 1024 * 1024) {
				answer = ""+(sSize / (1024 * 1024)) + " Mb";	
				} else {
						if (sSize > 10 * 1024) {
							answer = ""+(sSize / (1024)) + " Kb";	
							} else {
								if (sSize > 10) {
									answer = ""+sSize + " Bytes";	
								} else {
									answer = ""+(sSize * 8) + " Bits";	
								}
							}
				}
	}
return answer;
}

public static double getMegaPixels(int w, int h){
	double megapix = 0;
	// Returns 0 only when both sides are 0; 1920x1080 gives 2.0736.
	if ((w!=0) || (h!=0)) megapix = (double)w * (double)h / 1000000;
	return megapix;
}

public static String formatMegaPixels(int w, int h){
	String res; 
	double megapix = getMegaPixels( w,  h );
	// Below 1 MP two decimals are kept, otherwise one, so 640x480 shows "0.31" and 1920x1080 shows
	// "2.1". The decimal separator follows the default locale.
	if (megapix<1){
		// format 0.25
		res = String.format("%.2f", megapix);
		} else {
			// format 1.2
			res = String.format("%.1f", megapix);
			} 
	return res;
}

/**
 * Smallest distance seen so far between the measured ratio and a candidate; getAspectRatio resets
 * it before its comparisons, and _check_min_ratio lowers it.
 */
private static double _curr_min_ratio;
public static String getAspectRatio(int width, int height){
	Double ratio; 
	String res="Unknown";
	if (height !=0) { 
		if (width==height) { 
			res="1:1"; 
			} else {	ratio=((double)width/ (double)height) * 100;
						_curr_min_ratio=500;
						if (_check_min_ratio(ratio, 125, "5:4")) res = "5:4";
						if (_check_min_ratio(ratio, 133.33333333333331, "4:3")) res = "4:3";
						if (_check_min_ratio(ratio, 150, "3:2")) res = "3:2";
						if (_check_min_ratio(ratio, 160, "8:5")) res = "8:5";
						if (_check_min_ratio(ratio, 166.66666666666669, "5:3")) res = "5:3";
						if (_check_min_ratio(ratio, 177.77777777777777, "16:9")) res = "16:9";
						if (_check_min_ratio(ratio, 188.88888888888889, "17:9")) res = "17:9";
					}
				
		}
	return res;
}


private static Boolean _check_min_ratio(double ratio, double checked_ration, String txt){
	Boolean res=false;
	double cm = Math.abs(ratio - checked_ration);
	if (cm < _curr_min_ratio)  {
		res = true;
		_curr_min_ratio = cm;
		}
	return res;
}

/**
 * Only exact width and height pairs match; an unlisted size returns an empty string.
 */
public static String getResolutionTitle(int w, int h){
	String res="";
	if ((w==176) && (h==144)) res = 	"QCIF"; 
	if ((w==320) && (h==240)) res = 	"QVGA"; 
	if ((w==352) && (h==240)) res = 	"SIF"; 
	if ((w==352) && (h==288)) res = 	"CIF"; 
	if ((w==400) && (h==240)) res = 	"WQVGA"; 
	if ((w==480) && (h==576)) res = 	"SV-CD"; 
	if ((w==480) && (h==320)) res = 	"SW-CD"; 
	if ((w==640) && (h==240)) res =  	"HVGA"; 
	 
	if ((w==320) && (h==480)) res = 	"HVGA"; 
	 
	if ((w==640) && (h==360)) res =  "nHD"; 
	if ((w==640) && (h==480)) res = 	"VGA"; 
	if ((w==800) && (h==480)) res = "WVGA"; 
	if ((w==800) && (h==600)) res =  "SVGA"; 
	if ((w==864) && (h==480)) res = "WVGA"; 
	if ((w==848) && (h==480)) res = 	"FWVGA"; 
	if ((w==960) && (h==540)) res =  "qHD"; 
	if ((w==1024) && (h==600)) res =  "WSVGA"; 
	if ((w==1024) && (h==768)) res =  "XGA"; 
	if ((w==1152) && (h==864)) res =  "XGA+"; 
	if ((w==1200) && (h==600)) res =  "WXVGA"; 
	if ((w==1280) && (h==768)) res =  "WXGA"; 
	 
	if ((w==1600) && (h==1200)) res =  "UXGA"; 
	 
	if ((w==1600) && (h==1024)) res =  "WSXGA"; 
	if ((w==720) && (h==480)) res =  "SD"; 
	if ((w==720) && (h==576)) res =  "SD"; 
	if ((w==1280) && (h==720)) res =  "HD";
	 
	if ((w==1920) && (h==1080)) res =  "Full HD"; 
	if ((w==1920) && (h==1088)) res =  "Full HD"; 
	 
	if ((w==2048) && (h==1080)) res = "2K"; 
	if ((w==2048) && (h==1556)) res = "2K"; 
	if ((w==3840) && (h==2160)) res = "Quard HD"; 
	if ((w==4096) && (h==2160)) res = "4K"; 
	if ((w==7680) && (h==4320)) res = "8K"; 
	return res;
	}


/**
 * Build.VERSION.SDK holds the API level as a string, so it is parsed to an int here and in is_sdk.
 */
public static int get_sdk_version() {
	return Integer.valueOf(Build.VERSION.SDK);  
	}
 

public static Boolean is_sdk(int sdk_min) {
	return (Integer.valueOf(Build.VERSION.SDK) >= sdk_min);  
	}

}
