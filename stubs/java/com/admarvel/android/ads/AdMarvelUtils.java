/*
 * Stand-in for the AdMarvel SDK (not to be had here; ad services are not rebuilt): its set-up calls
 * and enums.
 */
package com.admarvel.android.ads;

import android.app.Activity;
import android.util.Log;

import java.util.Map;

public class AdMarvelUtils {

    public enum SDKAdNetwork {
        ADMARVEL, ADCOLONY
    }

    public enum ErrorReason {
        NO_AD_FOUND, NETWORK_CONNECTIVITY_ERROR
    }

    public static void initialize(Activity activity, Map<SDKAdNetwork, String> publisherIds) {
        Log.i("AdMarvel", "initialized with " + publisherIds.keySet());
    }

    public static void disableLogDump() {
    }

    public static void uninitialize(Activity activity) {
        Log.i("AdMarvel", "uninitialized");
    }
}
