/*
 * Forwards each camera change on the map to the MapController's camera listener, after a debug log
 * entry, and does nothing more when no listener is set.
 */
package com.google.android.apps.scout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;

final class CameraChangeListener implements GoogleMap.OnCameraChangeListener {
    final MapController controller;

    CameraChangeListener(MapController controller) {
        this.controller = controller;
    }

    @Override
    public void onCameraChange(CameraPosition position) {
        DebugLog.debugWithTag("map", "onCameraChange");
        if (controller.cameraListener != null) {
            controller.cameraListener.onCameraChanged();
        }
    }
}
