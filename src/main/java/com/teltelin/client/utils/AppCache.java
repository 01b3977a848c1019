package com.teltelin.client.utils;

import android.content.Context;

import com.teltelin.client.dao.User;

/**
 * The logged-in user kept in memory. After clearCache the next getUser reloads it from the
 * stored copy; it is null when nobody is logged in.
 */
public class AppCache {

	private static User currentUser;
	public static boolean isDailyLimitReached = false;

	public static synchronized User getUser(Context context) {
		if (currentUser == null && context != null) {
			currentUser = Utility.getUser(context);
		}
		return currentUser;
	}

	public static synchronized void setCurrentUser(User user) {
		currentUser = user;
	}

	public static synchronized void clearCache() {
		currentUser = null;
	}
}
