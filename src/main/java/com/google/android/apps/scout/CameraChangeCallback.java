package com.google.android.apps.scout;

/**
 * Callback for camera change events on the map.
 */
public interface CameraChangeCallback {
    /**
     * Called for each camera change the map reports, through MapController.setCameraListener.
     */
    void onCameraChanged();
}
