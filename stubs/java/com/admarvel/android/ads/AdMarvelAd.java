/*
 * Stand-in for the AdMarvel SDK (not to be had here): one received interstitial ad.
 */
package com.admarvel.android.ads;

public class AdMarvelAd {

    final String siteId;

    AdMarvelAd(String siteId) {
        this.siteId = siteId;
    }
}
