/*
 * Writes SDK messages to the Android log under one tag, at error or warning level, with an
 * optional throwable.
 */
package com.brameno.ad.sdk.util;

import android.util.Log;

/**
 * The SDK's log, formatting the message only when arguments are given.
 */
public final class Logger {

    private static final String TAG = "BrameNoSdk";

    private static String format(String message, Object... args) {
        // With no arguments the message is logged as it is, so a literal "%" needs no escaping;
        // with arguments it is a String.format pattern.
        return args == null || args.length == 0 ? message : String.format(message, args);
    }

    public static void error(String message, Object... args) {
        Log.e(TAG, format(message, args));
    }

    public static void error(Throwable t, String message, Object... args) {
        Log.e(TAG, format(message, args), t);
    }

    public static void warn(String message, Object... args) {
        Log.w(TAG, format(message, args));
    }
}
