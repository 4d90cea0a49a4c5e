/*
 * Handles taps on markers. It looks up the tapped marker in the controller's shared
 * notificationsByMarker map, selects that notification's marker by id, and reports the
 * notification to the select listener, if one is set. Markers with no notification, such as the
 * location dot, are ignored.
 */
package com.google.android.apps.scout;

import com.google.android.apps.scout.content.Notification;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

final class MarkerClickListener implements GoogleMap.OnMarkerClickListener {
    final MapController controller;

    MarkerClickListener(MapController controller) {
        this.controller = controller;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        DebugLog.debugWithTag("map", "Marker clicked.");
        Notification notification = controller.notificationsByMarker.get(marker);
        if (notification != null) {
            controller.selectMarker(notification.getId());
            if (controller.selectListener != null) {
                controller.selectListener.onNotificationSelected(notification);
            }
        }
        // Returning true marks the tap as consumed, so the map's default marker-tap behaviour does
        // not run, even for ignored markers.
        return true;
    }
}
