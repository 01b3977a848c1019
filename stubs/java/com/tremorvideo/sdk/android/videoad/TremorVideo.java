/*
 * Stand-in for the Tremor Video SDK (not to be had here; ad services are not rebuilt): loadAd
 * answers adReady(true), and showAd shows a plain ad screen (TremorAdActivity) whose result goes to
 * the caller's onActivityResult.
 */
package com.tremorvideo.sdk.android.videoad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class TremorVideo {

    static TremorAdStateListener listener;
    private static boolean adLoaded = false;

    public static void initialize(Context context, String appId) {
        Log.i("TremorVideo", "initialized for " + appId);
    }

    public static void setAdStateListener(TremorAdStateListener stateListener) {
        listener = stateListener;
    }

    public static void loadAd() {
        adLoaded = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.adReady(true);
                }
            }
        });
    }

    public static boolean showAd(Activity activity, int requestCode) throws Exception {
        if (!adLoaded) {
            return false;
        }
        adLoaded = false;
        activity.startActivityForResult(new Intent(activity, TremorAdActivity.class), requestCode);
        return true;
    }

    public static void destroy() {
        listener = null;
        adLoaded = false;
    }
}
