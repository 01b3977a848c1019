/*
 * Static helpers shared across the SDK: emptiness checks, string preferences in a private
 * preferences file, a connectivity check, debug logging, reading a stream as UTF-8 text, URL
 * encoding and JSON parsing. It also holds the user agent and screen size as mutable static
 * strings for other classes to fill and read.
 */
package com.brameno.ad.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Text, preference and network helpers. The SDK's preferences live in the "SdkLitePref" file.
 */
public final class StringUtils {

    private static final String PREFS = "SdkLitePref";
    public static String userAgent = "";
    public static String screenWidth = "";
    public static String screenHeight = "";

    public static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static String getPreference(Context context, String key) {
        // A key that was never stored reads as "", the same as a key stored empty.
        return prefs(context).getString(key, "");
    }

    public static void putPreference(Context context, String key, String value) {
        // commit writes before returning, and its success result is not passed on.
        prefs(context).edit().putString(key, value).commit();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // False when there is no connectivity service, no active network, or an active network
        // that is not connected.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void log(Class<?> source, String message) {
        // String.valueOf logs a null message as "null" instead of failing; the tag is the caller's
        // simple class name.
        Log.d(source.getSimpleName(), String.valueOf(message));
    }

    /**
     * The whole stream as UTF-8 text; "" when it can't be read.
     */
    public static String readStream(InputStream stream) {
        if (stream == null) {
            return "";
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            // -1 marks the end of the stream; only the bytes read on each pass are copied out of
            // the reused buffer.
            while ((read = stream.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            // A read failure throws away what was read so far and gives "".
            Logger.error(e, "Stream could not be read");
            return "";
        } finally {
            try {
                // The stream is closed on every path, so callers must not use it afterwards.
                stream.close();
            } catch (IOException ignored) {
            }
        }
    }

    public static String urlEncode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    public static JSONObject parseJsonObject(String json) throws JSONException {
        return new JSONObject(json);
    }
}
