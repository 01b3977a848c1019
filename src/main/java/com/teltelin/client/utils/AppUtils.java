package com.teltelin.client.utils;

import android.content.Context;
import android.util.TypedValue;

import com.teltelin.mypointstv.R;

/**
 * Helpers shared by the screens.
 */
public class AppUtils {

	/** Least time between two slow-network prompts. */
	private static final long MESSAGE_DELAY_MS = 60 * 60 * 1000L;

	/**
	 * True when the slow-network prompt was never shown, or was shown long enough ago.
	 */
	public static boolean isDelaySufficient(Context context) {
		long lastShown = Utility.getSharedPrefLongData(context, context.getString(R.string.PREF_KEY_LAST_TIME_MSG_SHOWN));
		return System.currentTimeMillis() - lastShown >= MESSAGE_DELAY_MS;
	}

	/**
	 * Converts a size in dp to pixels for this screen.
	 */
	public static int getDpfromPixel(int dp, Context context) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}
}
