package com.google.android.apps.scout;

import com.google.android.gms.maps.h_2;

/**
 * Enables the location layer on the map when the map callback completes.
 */
final class MapReadyListener implements h_2 {
    final MainActivity activity;

    MapReadyListener(MainActivity mainActivity) {
        activity = mainActivity;
    }

    /**
     * Only a() acts on the map; b() does nothing.
     */
    @Override
    public void a() {
        // Show the user's location on the map.
        activity.mapFragment.setMyLocationEnabled(true);
    }

    @Override
    public void b() {

    }
}
