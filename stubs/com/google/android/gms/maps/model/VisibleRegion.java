/*
 * Stand-in for the Google Maps Android API of Play services (not available here): a plain view
 * that keeps markers, circles and the camera in memory and calls the app's listeners. Only the
 * members the app calls, under the names it calls them.
 */
package com.google.android.gms.maps.model;

/** The part of the world the map shows; e is its bounding box. */
public final class VisibleRegion {
  public final LatLngBounds e;

  /**
   * Bounds only, without the real region's four corners.
   */
  public VisibleRegion(LatLngBounds bounds) {
    this.e = bounds;
  }
}
