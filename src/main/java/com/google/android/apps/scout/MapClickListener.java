/*
 * Handles a tap on the map itself. It clears the MapController's marker selection and then reports
 * null, meaning no notification is selected, to the select listener, if one is set.
 */
package com.google.android.apps.scout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

final class MapClickListener implements GoogleMap.OnMapClickListener {
    final MapController controller;

    MapClickListener(MapController controller) {
        this.controller = controller;
    }

    @Override
    public void onMapClick(LatLng ignored) {
        controller.clearSelection();
        if (controller.selectListener != null) {
            controller.selectListener.onNotificationSelected(null);
        }
    }
}
