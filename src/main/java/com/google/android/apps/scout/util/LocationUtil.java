/*
 * Picks one last known location: a fake fix from the debug settings wins outright, otherwise each
 * provider's last fix is compared in turn against the best so far.
 */
package com.google.android.apps.scout.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * Location helpers.
 */
public final class LocationUtil {

    /** Fixes closer in time than this are compared by accuracy instead. */
    private static final long SAME_TIME_MILLIS = 2 * 60 * 1000;

    private LocationUtil() {
    }

    /**
     * The fake location of the debug settings when one is set; otherwise the best last known fix
     * of all providers: the newest, or the more accurate of two about as new. Null when there is
     * none.
     */
    public static Location getBestLastLocation(Context context, LocationManager locationManager) {
        Location fake = ScoutPreferences.getFakeLocation(context);
        if (fake != null) {
            return fake;
        }
        Location best = null;
        for (String provider : locationManager.getAllProviders()) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location == null) {
                continue;
            }
            if (best == null) {
                best = location;
            } else if (Math.abs(location.getTime() - best.getTime()) < SAME_TIME_MILLIS) {
                if (location.getAccuracy() < best.getAccuracy()) {
                    best = location;
                }
            } else if (location.getTime() > best.getTime()) {
                best = location;
            }
        }
        return best;
    }
}
