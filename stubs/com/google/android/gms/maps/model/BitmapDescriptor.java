/*
 * Stand-in for the Google Maps Android API of Play services (not available here): a plain view
 * that keeps markers, circles and the camera in memory and calls the app's listeners. Only the
 * members the app calls, under the names it calls them.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/** An icon for a marker. */
public final class BitmapDescriptor {
  /**
   * Public here, while the real descriptor exposes no bitmap.
   */
  public final Bitmap bitmap;

  BitmapDescriptor(Bitmap bitmap) {
    this.bitmap = bitmap;
  }
}
