/*
 * A TextView in the regular-weight font. Each constructor runs the TextView constructor and then
 * sets the typeface supplied by HelveticaNeue. HelveticaNeue reads the font from assets and
 * returns Typeface.DEFAULT if that throws.
 */
package com.teltelin.client.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class HelveticaNeueTextView extends TextView
{

     public HelveticaNeueTextView(Context context) {
        super(context);
        

        Typeface tf = HelveticaNeue.getinstance(context).getTypeFace();
        this.setTypeface(tf);
    }

    public HelveticaNeueTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        

        // Setting the typeface after super means this font replaces any typeface the superclass
        // applied during construction.
        Typeface tf = HelveticaNeue.getinstance(context).getTypeFace();
        this.setTypeface(tf);
    }

    public HelveticaNeueTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        Typeface tf = HelveticaNeue.getinstance(context).getTypeFace();
        this.setTypeface(tf);
    }

    /**
     * This only delegates, so the view draws as a plain TextView.
     */
    @Override
    protected void onDraw(Canvas canvas) {
    	
        super.onDraw(canvas);
    }
}
