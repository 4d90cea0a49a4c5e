/*
 * Stand-in for the Google Maps Android API of Play services (not available here): a plain view
 * that keeps markers, circles and the camera in memory and calls the app's listeners. Only the
 * members the app calls, under the names it calls them.
 */
package com.google.android.gms.maps;

import android.content.Context;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;

/** Readies the factories; returns 0, the "success" status, as the maps here are always there. */
public final class MapsInitializer {
  private MapsInitializer() {}

  public static int initialize(Context context) {
    BitmapDescriptorFactory.init(context.getApplicationContext());
    // Always 0 here, while the real call can return an error code.
    return 0;
  }
}
