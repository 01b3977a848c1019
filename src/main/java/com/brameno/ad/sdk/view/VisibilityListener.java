package com.brameno.ad.sdk.view;

/**
 * Notified about visibility state changes.
 */
public interface VisibilityListener {
    /**
     * Called to notify about the visibility state changes.
     *
     * @param isVisible isVisible or not.
     */
    void onVisibilityChanged(boolean isVisible);
}
