/*
 * Lazily creates one analytics Tracker per TrackerName and caches it, so every caller asking for
 * the same name gets the same instance.
 */
package com.teltelin.mypointstv;

import android.app.Application;

import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

/**
 * The app's Application: holds one analytics tracker for each kind of tracking.
 */
public class SwagbucksTvApplication extends Application {

	public enum TrackerName {
		APP_TRACKER
	}

	private final HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

	/**
	 * Synchronized so two threads asking at once for a missing name can't both create a tracker.
	 * The tracker's name is the app's package name, a dot and the constant's name, so it ends in
	 * ".APP_TRACKER".
	 */
	public synchronized Tracker getTracker(TrackerName trackerId) {
		if (!mTrackers.containsKey(trackerId)) {
			mTrackers.put(trackerId, new Tracker(getPackageName() + "." + trackerId.name()));
		}
		return mTrackers.get(trackerId);
	}
}
