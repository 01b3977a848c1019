package com.teltelin.client.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class FontsUtils {
	private static final String FONT_NAME_HELVETA_NEUE ="helveticaneue.ttf";
	private static final String FONT_NAME_LATO_THIN ="Lato-Light.ttf";
	private static final String FONT_NAME_LATO_REGULAR ="Lato-Reg.ttf";

	/***
	 * using this method can set the Helvetica Neue font for multiple views in same activity.
	 * @param ctx
	 * @param views list of views needs to be updated
	 */
	public static void setFontHelveticaNeue(Context ctx, View...views){
		// Views that are not TextViews are skipped.
		Typeface tf = getHelveticaNeueTypeFace(ctx);
		for(View v : views){
			if(v instanceof TextView){
				((TextView)v).setTypeface(tf);
			}
		}
	}
	
	/**
	 * Walks the whole view tree depth-first and sets the typeface on every TextView, including
	 * subclasses such as Button and EditText.
	 */
	public static void updateFonts(View view, Typeface typeface) {
        if (view instanceof TextView) {
            TextView t = (TextView) view;
            t.setTypeface(typeface);
        }

        if (view instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) view;
            for (int i = 0; i < vg.getChildCount(); i++) {
                FontsUtils.updateFonts(vg.getChildAt(i),typeface);
            }
        }
    }
	
	/***
	 * using this method can get the helveticaneue.ttf font
	 * @param ctx
	 * @return
	 */
	public static Typeface getHelveticaNeueTypeFace(Context ctx){
		// Creates a new Typeface on every call, while the Lato getters go through FontCache.
		Typeface tf = Typeface.createFromAsset(ctx.getAssets(),"fonts/"+FONT_NAME_HELVETA_NEUE);
		return tf;
	}
	
	/***
	 * using this method can set Lato Thin font for multiple views in same activity.
	 * @param ctx
	 * @param views list of views needs to be updated
	 */
	public static void setFontLatoThin(Context ctx, View...views){
		Typeface tf = getLatoThinTypeFace(ctx);
		for(View v : views){
			if(v instanceof TextView){
				((TextView)v).setTypeface(tf);
			}
		}
	}
	
	/***
	 * using this method can set Lato Regular font for multiple views in same activity.
	 * @param ctx
	 * @param views list of views needs to be updated
	 */
	public static void setFontLatoRegular(Context ctx, View...views){
		Typeface tf = getLatoRegularTypeFace(ctx);
		for(View v : views){
			if(v instanceof TextView){
				((TextView)v).setTypeface(tf);
			}
		}
	}
	
	/**
	 * from assets this method is to get font
	 * @param ctx
	 * @return
	 */
	public static Typeface getLatoThinTypeFace(Context ctx){
		// Asset paths are relative to the assets folder, for example "fonts/Lato-Light.ttf".
		return FontCache.get("fonts/"+FONT_NAME_LATO_THIN,ctx);
	}
	
	/**
	 * from assets this method is to get font
	 * @param ctx
	 * @return
	 */
	public static Typeface getLatoRegularTypeFace(Context ctx){
		return FontCache.get("fonts/"+FONT_NAME_LATO_REGULAR,ctx);
	}
}
