/*
 * Stand-in for the AdMarvel SDK's banner view (not to be had here): an empty view.
 */
package com.admarvel.android.ads;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdMarvelView extends View {

    public AdMarvelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void pause(Activity activity) {
    }

    public void resume(Activity activity) {
    }
}
