/*
 * Stand-in for the Google Maps Android API of Play services (not available here): a plain view
 * that keeps markers, circles and the camera in memory and calls the app's listeners. Only the
 * members the app calls, under the names it calls them.
 */
package com.google.android.gms.maps.model;

/** What a new marker looks like. */
public final class MarkerOptions {
  LatLng position;
  BitmapDescriptor icon;
  String title;
  float anchorU = 0.5f;
  float anchorV = 1.0f;

  public MarkerOptions position(LatLng position) {
    this.position = position;
    return this;
  }

  public MarkerOptions icon(BitmapDescriptor icon) {
    this.icon = icon;
    return this;
  }

  /** Sets the title. */
  public MarkerOptions a(String title) {
    this.title = title;
    return this;
  }

  /** Sets the anchor, as fractions of the icon's width and height. */
  public MarkerOptions a(float u, float v) {
    this.anchorU = u;
    this.anchorV = v;
    return this;
  }
}
