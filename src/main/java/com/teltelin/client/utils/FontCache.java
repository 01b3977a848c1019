package com.teltelin.client.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

/**
 * Loads each asset font once and keeps it. A font that can't be loaded gives null.
 */
public class FontCache {

	private static final HashMap<String, Typeface> fonts = new HashMap<String, Typeface>();

	public static synchronized Typeface get(String assetPath, Context context) {
		Typeface tf = fonts.get(assetPath);
		if (tf == null) {
			try {
				tf = Typeface.createFromAsset(context.getAssets(), assetPath);
				fonts.put(assetPath, tf);
			} catch (Exception e) {
				Lg.e("FontCache", "Could not load font " + assetPath + " - " + e.getMessage());
			}
		}
		return tf;
	}
}
