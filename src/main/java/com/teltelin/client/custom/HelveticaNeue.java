package com.teltelin.client.custom;

import android.content.Context;
import android.graphics.Typeface;

import com.teltelin.client.utils.Lg;

/**
 * Holder for the regular-weight font. The application Context of the first getinstance call is kept and
 * used for every later asset lookup.
 */
public class HelveticaNeue {
	
	private static final String FONT_NAME = "helveticaneue.ttf";
	private Context context;
	private static HelveticaNeue instance;
	
	public HelveticaNeue(Context context)
	{
		this.context = context;
	}
	
	/**
	 * Creates the single shared instance on first use. Later calls return it and ignore their
	 * Context argument.
	 */
	public static HelveticaNeue getinstance(Context context) {
        synchronized (HelveticaNeue.class) {
            if (instance == null) {
                instance = new HelveticaNeue(context.getApplicationContext());
            }
            return instance;
        }
    }
	
	
	public Typeface getTypeFace()
	{
		Typeface tf = null;
		// Reads fonts/helveticaneue.ttf again on every call. Any failure falls back to
		// Typeface.DEFAULT, so this never returns null.
		try {
            tf = Typeface.createFromAsset(context.getResources().getAssets(), "fonts/"+FONT_NAME);
        } catch (Exception e) {
        	Lg.e("Font-HelveticaNeue", "Font exception using default font"+e.getMessage());
        	tf = Typeface.DEFAULT;
        }
        return tf;
	}
		


}
