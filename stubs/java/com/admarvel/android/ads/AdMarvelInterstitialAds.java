/*
 * Stand-in for the AdMarvel SDK's interstitials (not to be had here; ad services are not rebuilt):
 * a request answers onReceiveInterstitialAd; display shows a plain ad screen (AdMarvelActivity),
 * then onCloseInterstitialAd.
 */
package com.admarvel.android.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

/**
 * Unlike the AdMarvel SDK, it sends no network request. Each requestNewInterstitialAd answers
 * onReceiveInterstitialAd on the main thread and never onFailedToReceiveInterstitialAd, and the
 * constructor colors, auto-scaling and click-redirect settings are ignored.
 */
public class AdMarvelInterstitialAds {

    public interface AdMarvelInterstitialAdListener {
        void onRequestInterstitialAd(AdMarvelInterstitialAds ads);

        void onReceiveInterstitialAd(AdMarvelUtils.SDKAdNetwork network, AdMarvelInterstitialAds ads, AdMarvelAd ad);

        void onFailedToReceiveInterstitialAd(AdMarvelUtils.SDKAdNetwork network, AdMarvelInterstitialAds ads,
                                             int errorCode, AdMarvelUtils.ErrorReason reason);

        void onCloseInterstitialAd(AdMarvelInterstitialAds ads);

        void onAdmarvelActivityLaunched(AdMarvelActivity activity, AdMarvelInterstitialAds ads);

        void onClickInterstitialAd(String clickUrl, AdMarvelInterstitialAds ads);

        void onInterstitialDisplayed(AdMarvelInterstitialAds ads);
    }

    /** The interstitial being shown, for its ad screen. */
    static AdMarvelInterstitialAds displaying;
    AdMarvelInterstitialAdListener listener;
    private AdMarvelAd received;

    public AdMarvelInterstitialAds(Context context, int backgroundColor, int textBackgroundColor, int textFontColor,
                                   int textBorderColor) {
    }

    public void setListener(AdMarvelInterstitialAdListener listener) {
        this.listener = listener;
    }

    public void setEnableAutoScaling(boolean enable) {
    }

    public void setEnableClickRedirect(boolean enable) {
    }

    public void requestNewInterstitialAd(Context context, Map<String, Object> targetParams, String partnerId,
                                         final String siteId, Activity activity) {
        listener.onRequestInterstitialAd(this);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                received = new AdMarvelAd(siteId);
                listener.onReceiveInterstitialAd(AdMarvelUtils.SDKAdNetwork.ADMARVEL, AdMarvelInterstitialAds.this, received);
            }
        });
    }

    public boolean isInterstitialAdAvailable() {
        return received != null;
    }

    public boolean displayInterstitial(Activity activity, AdMarvelUtils.SDKAdNetwork network, String partnerId, AdMarvelAd ad) {
        if (received == null) {
            return false;
        }
        received = null;
        displaying = this;
        activity.startActivity(new Intent(activity, AdMarvelActivity.class));
        return true;
    }
}
