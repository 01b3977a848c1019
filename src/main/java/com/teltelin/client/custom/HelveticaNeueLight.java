package com.teltelin.client.custom;

import android.content.Context;
import android.graphics.Typeface;

import com.teltelin.client.utils.Lg;

/**
 * Holder for the light-weight font. The application Context of the first getinstance call is kept and
 * used for every later asset lookup.
 */
public class HelveticaNeueLight {
	
	private static final String FONT_NAME = "helveticaneuelight.ttf";
	private Context context;
	private static HelveticaNeueLight instance;
	
	public HelveticaNeueLight(Context context)
	{
		this.context = context;
	}
	
	/**
	 * Creates the single shared instance on first use. Later calls return it and ignore their
	 * Context argument.
	 */
	public static HelveticaNeueLight getinstance(Context context) {
        synchronized (HelveticaNeueLight.class) {
            if (instance == null) {
                instance = new HelveticaNeueLight(context.getApplicationContext());
            }
            return instance;
        }
    }
	
	public Typeface getTypeFace()
	{
		Typeface tf = null;
		// Reads fonts/helveticaneuelight.ttf again on every call. Any failure falls back to
		// Typeface.DEFAULT, so this never returns null.
		try {
            tf = Typeface.createFromAsset(context.getResources().getAssets(), "fonts/"+FONT_NAME);
        } catch (Exception e) {
        	Lg.e("Font-HelveticaNeueLight", "Font exception using default font"+e.getMessage());
        	tf = Typeface.DEFAULT;
        }
        return tf;
	}
		


}
