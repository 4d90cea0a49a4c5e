/*
 * Unless the map container is being touched, it saves the controller's current zoom in the
 * fragment's lastZoom and calls reload(false). During a touch it does nothing.
 */
package com.google.android.apps.scout;

final class ZoomRestoreRunnable implements Runnable {
    final ScoutMapFragment fragment;

    ZoomRestoreRunnable(ScoutMapFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (!fragment.mapContainer.isTouching()) {
            fragment.lastZoom = fragment.mapController.getZoom();
            fragment.reload(false);
        }
    }
}
