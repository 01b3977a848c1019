/*
 * An EditText that always uses the light-weight font. Every constructor lets EditText finish its
 * setup, then sets the typeface returned by HelveticaNeueLight. That holder falls back to
 * Typeface.DEFAULT when the asset cannot be loaded.
 */
package com.teltelin.client.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

public class HelveticaNeueLightEditText extends EditText
{

    public HelveticaNeueLightEditText(Context context) {
        super(context);
        // This is set after super, so it replaces any typeface the superclass applied during
        // construction. A layout that inflates this view therefore still shows this font.
        Typeface tf = HelveticaNeueLight.getinstance(context).getTypeFace();
        this.setTypeface(tf);
    }

    public HelveticaNeueLightEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        Typeface tf = HelveticaNeueLight.getinstance(context).getTypeFace();
        this.setTypeface(tf);
    }

    public HelveticaNeueLightEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
        Typeface tf = HelveticaNeueLight.getinstance(context).getTypeFace();
        this.setTypeface(tf);
    }

    /**
     * onDraw only delegates, so the text field draws exactly as EditText does.
     */
    @Override
    protected void onDraw(Canvas canvas) {
    	
        super.onDraw(canvas);
    }
}
