/*
 * Gathers the app's shared helpers, most of them reading or writing one private preferences file.
 * The logged-in user is stored there as Gson JSON. Every user update reads that stored copy,
 * changes some fields and saves it back, and each save also replaces the AppCache copy, so the two
 * stay alike. The enabled ad components are kept there as a comma-separated list of bits that
 * ChannelStatus then reads. The rest are stateless checks, number formats and intent builders.
 */
package com.teltelin.client.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Debug;
import android.text.TextUtils;
import android.util.Patterns;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.tremorvideo.sdk.android.videoad.TremorVideo;
import com.teltelin.client.custom.HelveticaNeueLight;
import com.teltelin.client.dao.User;
import com.teltelin.client.db.DBHelper;
import com.teltelin.mypointstv.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Shared helpers: preferences, the stored user, the local database copy, validation, formatting
 * and intents.
 */
public class Utility {

	private static final String TAG = "Utility";
	/**
	 * Every preference helper here reads and writes this one file.
	 */
	public static final String PREF_FILE = "mypointstv-shared-pref";
	private static final String PREF_KEY_USER = "USER";
	private static final String PREF_KEY_ENABLED_COMPONENTS = "ENABLED_COMPONENTS";
	private static final String PREF_KEY_DB_EXIST = "DB_EXIST";

	/**
	 * MODE_PRIVATE restricts the file to this app.
	 */
	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
	}

	/**
	 * Returns the manifest's versionName, or an empty string if the package lookup fails.
	 */
	public static String getAppVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * Each getter returns a fixed default when the key is absent: false, 0 or 0L. For example,
	 * isDelaySufficient relies on the 0L to treat a never-shown prompt as long ago.
	 */
	public static boolean getSharedPrefBooleanData(Context context, String key) {
		return prefs(context).getBoolean(key, false);
	}

	public static void setSharedPrefBooleanData(Context context, String key, boolean value) {
		prefs(context).edit().putBoolean(key, value).apply();
	}

	public static int getSharedPrefIntData(Context context, String key) {
		return prefs(context).getInt(key, 0);
	}

	public static void setSharedPrefIntData(Context context, String key, int value) {
		prefs(context).edit().putInt(key, value).apply();
	}

	public static long getSharedPrefLongData(Context context, String key) {
		return prefs(context).getLong(key, 0L);
	}

	public static void setSharedPrefLongData(Context context, String key, long value) {
		prefs(context).edit().putLong(key, value).apply();
	}

	/**
	 * Stores the logged-in user and makes it the cached one.
	 */
	public static void saveUser(Context context, User user) {
		// commit writes synchronously, so the stored JSON is on disk before the cache changes. The
		// other setters use apply and write in the background.
		prefs(context).edit().putString(PREF_KEY_USER, new Gson().toJson(user)).commit();
		AppCache.setCurrentUser(user);
	}

	/**
	 * The stored user, or null when nobody is logged in.
	 */
	public static User getUser(Context context) {
		// A missing key gives null, meaning nobody is logged in. Gson rebuilds the user from the
		// JSON that saveUser wrote.
		String json = prefs(context).getString(PREF_KEY_USER, null);
		return json == null ? null : new Gson().fromJson(json, User.class);
	}

	public static void clearUser(Context context) {
		prefs(context).edit().remove(PREF_KEY_USER).commit();
		AppCache.clearCache();
	}

	/** Merges the balance and the meter's counts of a status answer into the stored user. */
	public static void updateSBAndVideoCount(Context context, User status) {
		// Each merge starts from the stored copy, not the cache, and copies over only the named
		// fields. When nobody is stored, the status is dropped and nothing is saved.
		User user = getUser(context);
		if (user != null) {
			user.setSwagbucks(status.getSwagbucks());
			user.setCurrent_count(status.getCurrent_count());
			user.setTo_win(status.getTo_win());
			saveUser(context, user);
		}
	}

	public static void saveUserDailyVideoLimit(Context context, User status) {
		User user = getUser(context);
		if (user != null) {
			user.setDailyVideoLimit(status.getDailyVideoLimit());
			saveUser(context, user);
		}
	}

	public static void saveUserBonus(Context context, User status) {
		User user = getUser(context);
		if (user != null) {
			user.setBonus(status.getBonus());
			saveUser(context, user);
		}
	}

	public static void saveUserAwardAmount(Context context, User status) {
		User user = getUser(context);
		if (user != null) {
			user.setAward_amount(status.getAward_amount());
			saveUser(context, user);
		}
	}

	/**
	 * Whether the stored user has reached today's video limit (no video left to win); also kept
	 * in AppCache.isDailyLimitReached.
	 */
	public static boolean dailyVideoLimitStatus(Context context) {
		// Reads through the cache, which loads the stored copy if needed. With no user the limit
		// counts as not reached, and to_win of 0 counts as reached.
		User user = AppCache.getUser(context);
		AppCache.isDailyLimitReached = user != null && user.getTo_win() == 0;
		return AppCache.isDailyLimitReached;
	}

	public static void updateTotalVideoCount(Context context) {
		// The count starts from 0 when the key is absent, so the first call stores 1.
		String key = context.getString(R.string.PREF_KEY_TOTAL_VIDEO_COUNT);
		setSharedPrefIntData(context, key, getSharedPrefIntData(context, key) + 1);
	}

	/**
	 * A refused status check: the server's message, or the session-expired text, then the login
	 * screen.
	 */
	public static void handleUserStatusError(Activity activity, String json) {
		// The session-expired text is the fallback when the body is not JSON or has no message
		// key. optString returns it unchanged in that case.
		String message = activity.getString(R.string.s_dialog_session_expired_message);
		try {
			// A body such as {"message":"Account locked"} shows Account locked. Either way the
			// user ends on the login screen.
			message = new JSONObject(json).optString("message", message);
		} catch (JSONException e) {
			Lg.e(TAG, "User status error is not JSON - " + json);
		}
		DialogUtils.showDialogAndRedirect(activity, message);
	}

	/**
	 * Copies the bundled database to the files directory (the copy DBHelper opens).
	 */
	public static boolean copyDataBase(Context context) {
		// The Database folder under the app's files directory must exist before DBHelper copies
		// into it. If it cannot be created, the method returns false without trying the copy.
		File folder = new File(context.getFilesDir(), "Database");
		if (!folder.isDirectory() && !folder.mkdirs()) {
			return false;
		}
		try {
			new DBHelper(context).copyDataBase();
			return true;
		} catch (Exception e) {
			Lg.e(TAG, "Database copy failed - " + e.getMessage());
			return false;
		}
	}

	/**
	 * Records only that the copy exists, so a later run can read the flag and skip copying.
	 */
	public static void setDatabaseStatus(Context context) {
		setSharedPrefBooleanData(context, PREF_KEY_DB_EXIST, true);
	}

	/**
	 * The binary digits of value, most significant first.
	 */
	public static Integer[] parseBitsFromInteger(int value) {
		// For example, 5 gives "101", so the result is [1, 0, 1]. Zero gives [0], and a negative
		// value gives all 32 digits. Its order is the reverse of the least-significant-first list
		// that setEnabledComponentStatus and ChannelStatus use.
		String binary = Integer.toBinaryString(value);
		Integer[] bits = new Integer[binary.length()];
		for (int i = 0; i < bits.length; i++) {
			bits[i] = binary.charAt(i) - '0';
		}
		return bits;
	}

	/**
	 * Stores the enabled ad components' bits, least significant first.
	 */
	public static void setEnabledComponentStatus(Context context, List<Integer> bits) {
		// A null list is stored as an empty string, and [1, 0, 1] is stored as "1,0,1".
		prefs(context).edit().putString(PREF_KEY_ENABLED_COMPONENTS, TextUtils.join(",", bits == null ? new ArrayList<Integer>() : bits)).apply();
	}

	/**
	 * The enabled ad components as last stored; none when nothing was stored.
	 */
	public static ChannelStatus getEnabledComponentStatus(Context context) {
		List<Integer> bits = new ArrayList<Integer>();
		// An empty or absent string splits into no parts. ChannelStatus then gets an empty list
		// and reports every component off.
		for (String bit : TextUtils.split(prefs(context).getString(PREF_KEY_ENABLED_COMPONENTS, ""), ",")) {
			bits.add(Integer.parseInt(bit));
		}
		return new ChannelStatus(bits);
	}

	public static String formatFloatNumber(float number) {
		// Up to two decimals, with no trailing zeros. For example, 1234.5 formats as "1,234.5" in
		// a locale that groups with commas.
		return new DecimalFormat("#,##0.##").format(number);
	}

	public static String formatNumber(int number) {
		// Grouped by thousands, so 1234567 gives "1,234,567" where commas group.
		return new DecimalFormat("#,##0").format(number);
	}

	public static boolean isTextFieldEmpty(EditText field) {
		// Spaces alone count as empty because the text is trimmed.
		return field.getText().toString().trim().length() == 0;
	}

	public static boolean isEmailValid(String email) {
		// The address is trimmed before it is matched, so surrounding spaces do not fail a valid
		// address. Null is invalid.
		return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
	}

	/** A password has at least 6 characters. */
	public static boolean isPasswordPattern(String password) {
		return password != null && password.length() >= 6;
	}

	public static boolean isMatch(EditText first, EditText second) {
		// An exact, case-sensitive comparison with no trimming, so a trailing space makes two
		// fields differ.
		return first.getText().toString().equals(second.getText().toString());
	}

	public static void logHeap(Class<?> clazz) {
		Runtime runtime = Runtime.getRuntime();
		// Java heap in use is total minus free. Every figure is divided by 1024 to give whole KB.
		Lg.i(TAG, clazz.getSimpleName() + " heap used " + (runtime.totalMemory() - runtime.freeMemory()) / 1024
				+ " KB of " + runtime.maxMemory() / 1024 + " KB, native " + Debug.getNativeHeapAllocatedSize() / 1024 + " KB");
	}

	public static void setupWebView(WebView webView) {
		WebSettings settings = webView.getSettings();
		// JavaScript and DOM storage are turned on. Overview mode with a wide viewport makes the
		// page fit the screen width.
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setLoadWithOverviewMode(true);
		settings.setUseWideViewPort(true);
	}

	public static Intent createEmailChooserIntent(Context context, String to, String subject, String body, String cc) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		// The message/rfc822 type leaves the choice to apps that handle email. An empty to or cc
		// is left out instead of adding an empty recipient.
		intent.setType("message/rfc822");
		if (!TextUtils.isEmpty(to)) {
			intent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
		}
		if (!TextUtils.isEmpty(cc)) {
			intent.putExtra(Intent.EXTRA_CC, new String[]{cc});
		}
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, body);
		return intent;
	}

	public static Intent createSMSIntent(String number, String body) {
		// An smsto URI addresses the number, and the text goes in the sms_body extra that
		// messaging apps read.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + number));
		intent.putExtra("sms_body", body);
		return intent;
	}

	public static void initializeTremorVideo(Activity activity, String appId, User user) {
		TremorVideo.initialize(activity, appId);
	}

	public static void showToastMessage(Context context, String message, int duration) {
		Toast.makeText(context, message, duration).show();
	}

	/**
	 * Every view passed gets the same typeface from the shared HelveticaNeueLight instance.
	 */
	public static void setFontHelveticaNeueLight(Context context, TextView... views) {
		for (TextView view : views) {
			view.setTypeface(HelveticaNeueLight.getinstance(context).getTypeFace());
		}
	}
}
