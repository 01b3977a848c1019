/*
 * Declares one no-argument callback, closeActivity, for implementers to supply.
 */
package com.brameno.ad.sdk.view;

public interface ActivityCloseListener {
    void closeActivity();
}
