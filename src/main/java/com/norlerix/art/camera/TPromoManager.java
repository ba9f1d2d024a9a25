/*
 * Static helper whose createBanner returns null for any context and button identifier.
 */
package com.norlerix.art.camera;

import android.content.Context;

import com.google.android.gms.ads.AdView;

public class TPromoManager {
	public static AdView createBanner(Context c, String btnID){
		return null;
	}
}
