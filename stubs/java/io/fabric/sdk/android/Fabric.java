/*
 * Stand-in for the Fabric SDK host, which can't be had here: it is not rebuilt, it only
 * writes what the app reports to android.util.Log.
 */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {

    /** The logger the app reaches through getLogger(). */
    public static class Logger {
        public void e(String tag, String msg) {
            Log.e(tag, msg);
        }
    }

    private static final Logger LOGGER = new Logger();

    public static void with(Context context, Object... kits) {
        Log.i("Fabric", "started with " + kits.length + " kit(s)");
    }

    public static Logger getLogger() {
        return LOGGER;
    }
}
