/*
 * A Button that shows its label in the medium-weight font. Each constructor calls the matching
 * Button constructor, then sets the typeface from HelveticaNeueMedium. That holder loads the font
 * from the app's assets or falls back to Typeface.DEFAULT.
 */
package com.teltelin.client.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

public class HelveticaNeueMediumButton extends Button
{

    public HelveticaNeueMediumButton(Context context) {
        super(context);
        Typeface tf = HelveticaNeueMedium.getinstance(context).getTypeFace();
        this.setTypeface(tf);
    }

    public HelveticaNeueMediumButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        // This runs after super, so it overrides any typeface the superclass set during
        // construction.
        Typeface tf = HelveticaNeueMedium.getinstance(context).getTypeFace();
        this.setTypeface(tf);
    }

    public HelveticaNeueMediumButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
        Typeface tf = HelveticaNeueMedium.getinstance(context).getTypeFace();
        this.setTypeface(tf);
    }

    /**
     * This adds nothing to the drawing, so rendering is exactly the Button's.
     */
    @Override
    protected void onDraw(Canvas canvas) {
    	
        super.onDraw(canvas);
    }
}
