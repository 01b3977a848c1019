package com.teltelin.client.utils;

import android.content.Context;
import android.util.TypedValue;

import com.teltelin.mypointstv.R;
import com.teltelin.mypointstv.TermsnConditionsActivity;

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
	 * The sign-up and login disclaimer (HTML); its links open the bundled terms and privacy pages
	 * in TermsnConditionsActivity.
	 */
	public static String getDisclaimer(Context context) {
		String base = TermsnConditionsActivity.SCHEME + "www.rewards.example/emp/u/";
		return "By continuing you agree to the <a href=\"" + base + "terms\">Terms of Use</a> and the <a href=\""
				+ base + "privacy\">Privacy Policy</a>.";
	}

	/**
	 * Converts a size in dp to pixels for this screen.
	 */
	public static int getPixelFromDp(int dp, Context context) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}
}
