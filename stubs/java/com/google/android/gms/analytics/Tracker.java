/*
 * Stand-in for Google Analytics' Tracker (play-services-analytics can't be had here):
 * analytics is not rebuilt, each hit is written to android.util.Log under the tag "Analytics".
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

    private final String trackingId;

    public Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void send(Map<String, String> hit) {
        Log.i("Analytics", trackingId + " " + hit);
    }
}
