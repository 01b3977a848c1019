/*
 * Gathers the device's position for ad requests. The constructor takes the newest last-known fix
 * across the enabled providers and subscribes to each one; onLocationChanged then replaces that
 * fix, the getters format it, and stop unsubscribes. Without a location manager or the
 * fine-location permission nothing is registered.
 */
package com.brameno.ad.sdk.remote;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.brameno.ad.sdk.util.Logger;

/**
 * Keeps the device's latest location for the lat and lon macros while an ad is requested, when
 * the app holds the location permission.
 */
public final class LocationTracker implements LocationListener {

    private final LocationManager manager;
    private Location location;

    public LocationTracker(Context context) {
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null || context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            // Returning here leaves location null, so both getters give "".
            return;
        }
        try {
            for (String provider : manager.getProviders(true)) {
                Location last = manager.getLastKnownLocation(provider);
                // Keeps the newest fix by timestamp: with fixes at times 1000 and 5000 from two
                // providers, the one at 5000 wins whatever the provider order.
                if (last != null && (location == null || last.getTime() > location.getTime())) {
                    location = last;
                }
                // Updates come at most every 60000 ms or 100 m of movement and are delivered on
                // the main looper, so the constructor needs no looper of its own.
                manager.requestLocationUpdates(provider, 60000, 100, this, Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            Logger.warn("Location not permitted");
        }
    }

    public String getLatitude() {
        return location == null ? "" : String.valueOf(location.getLatitude());
    }

    public String getLongitude() {
        return location == null ? "" : String.valueOf(location.getLongitude());
    }

    /**
     * Stops the location updates.
     */
    public void stop() {
        if (manager != null) {
            manager.removeUpdates(this);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Each update replaces the stored fix outright.
        this.location = location;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
