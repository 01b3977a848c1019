/*
 * Forwards each global layout pass of the observed view tree to the ad's internal view, when one
 * exists, so that it can react to size changes.
 */
package com.brameno.ad.sdk;

import android.view.ViewTreeObserver;

/**
 * GlobalLayoutListener checks for view changes
 *
 */

public final class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final BrameNoVideoAd ad;
    public   GlobalLayoutListener(BrameNoVideoAd object){
        this.ad= object;
    }
    @Override
    public final void onGlobalLayout() {
        if(ad.internalAd!=null){
            ad.internalAd.onSizeChanged();
        }

    }

}
