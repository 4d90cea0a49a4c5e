/*
 * Receives location fixes and moves the map's location marker, preferring GPS fixes. The time of
 * the last GPS fix is kept in the activity's lastTime, and the first accepted fix also centers the
 * map and is saved.
 */
package com.google.android.apps.scout;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.google.android.apps.scout.util.ScoutPreferences;

/**
 * Custom location listener class that informs the map fragment of location updates.
 */
final class LocationUpdateListener implements LocationListener {
    final MainActivity activity;

    LocationUpdateListener(MainActivity mainActivity) {
        activity = mainActivity;
    }

    @Override
    public void onLocationChanged(Location location) {
        if (location != null && location.getProvider() != null) {
            long now = System.currentTimeMillis();

            if (location.getProvider().equals(LocationManager.GPS_PROVIDER)) {
                // Only GPS times are recorded, so the check below can hold back other fixes while
                // GPS is fresh.
                activity.lastTime = now;
            }

            // If we have GPS and GPS is on, give it some time to get an accurate location.
            if (location.getProvider().equals(LocationManager.GPS_PROVIDER) ||
                    !activity.locationManager
                            .isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                                    activity.lastTime == 0 ||
                                            activity.lastTime < now - 15 * 1000) { // in ms
                // A non-GPS fix passes when GPS is off, no GPS fix was seen, or the last one is
                // over 15000 ms old: a GPS fix at 100000 blocks a network fix at 110000 but not
                // one at 120000.
                if (activity.mapFragment != null) {
                    activity.mapFragment.moveToLocation(location);
                    // hasLocation makes centering happen once; with no map fragment it stays
                    // false, so a later fix centers.
                    if (activity.hasLocation == false) {
                        activity.mapFragment.centerOn(location,
                                15.5f, true, activity.mapListener);
                        ScoutPreferences.setLastLocation(activity, location);
                        activity.hasLocation = true;
                    }
                }
            }
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }
}
