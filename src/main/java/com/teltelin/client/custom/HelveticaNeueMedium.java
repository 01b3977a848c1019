package com.teltelin.client.custom;

import android.content.Context;
import android.graphics.Typeface;

import com.teltelin.client.utils.Lg;

/**
 * Holder for the medium-weight font. The application Context of the first getinstance call is kept and
 * used for every later asset lookup.
 */
public class HelveticaNeueMedium {
	
	private static final String FONT_NAME = "helveticaneuemedium.ttf";
	private Context context;
	private static HelveticaNeueMedium instance;
	
	public HelveticaNeueMedium(Context context)
	{
		this.context = context;
	}
	
	/**
	 * Creates the single shared instance on first use. Later calls return it and ignore their
	 * Context argument.
	 */
	public static HelveticaNeueMedium getinstance(Context context) {
        synchronized (HelveticaNeueMedium.class) {
            if (instance == null) {
                instance = new HelveticaNeueMedium(context.getApplicationContext());
            }
            return instance;
        }
    }
	
	
	public Typeface getTypeFace()
	{
		Typeface tf = null;
		// Reads fonts/helveticaneuemedium.ttf again on every call. Any failure falls back to
		// Typeface.DEFAULT, so this never returns null.
		try {
            tf = Typeface.createFromAsset(context.getResources().getAssets(), "fonts/"+FONT_NAME);
        } catch (Exception e) {
        	Lg.e("Font-HelveticaNeueMedium", "Font exception using default font"+e.getMessage());
        	tf = Typeface.DEFAULT;
        }
        return tf;
	}
		


}
