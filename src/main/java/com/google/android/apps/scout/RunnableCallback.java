/*
 * Adapts a Runnable to a camera callback for resetViewToCurrentLocation. The Runnable runs on both
 * a() and b(), so it fires however the animation ends. A null Runnable makes both calls do
 * nothing.
 */
package com.google.android.apps.scout;

import com.google.android.gms.maps.GoogleMap;

final class RunnableCallback implements GoogleMap.CancelableCallback {
    final MapController controller;
    final Runnable runnable;

    RunnableCallback(MapController controller, Runnable runnable) {
        this.controller = controller;
        this.runnable = runnable;
    }

    @Override
    public void a() {
        if (runnable != null) {
            runnable.run();
        }
    }

    @Override
    public void b() {
        if (runnable != null) {
            runnable.run();
        }
    }
}
