/*
 * Stand-in for the Crashlytics crash-report SDK, which can't be had here: it is not rebuilt,
 * it only writes what the app reports to android.util.Log.
 */
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    private static final String TAG = "Crashlytics";

    public static void log(String msg) {
        Log.i(TAG, msg);
    }

    public static void logException(Throwable throwable) {
        Log.e(TAG, "logged exception", throwable);
    }
}
