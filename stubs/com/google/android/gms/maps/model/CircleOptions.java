/*
 * Stand-in for the Google Maps Android API of Play services (not available here): a plain view
 * that keeps markers, circles and the camera in memory and calls the app's listeners. Only the
 * members the app calls, under the names it calls them.
 */
package com.google.android.gms.maps.model;

/** What a new circle looks like. */
public final class CircleOptions {
  LatLng center;
  double radius;
  int fillColor;
  int strokeColor = 0xff000000;
  float strokeWidth = 10f;

  public CircleOptions center(LatLng center) {
    this.center = center;
    return this;
  }

  public CircleOptions radius(double radius) {
    this.radius = radius;
    return this;
  }

  /** Sets the fill colour. */
  public CircleOptions b(int color) {
    this.fillColor = color;
    return this;
  }

  /** Sets the stroke colour. */
  public CircleOptions a(int color) {
    this.strokeColor = color;
    return this;
  }

  /** Sets the stroke width. */
  public CircleOptions a(float width) {
    this.strokeWidth = width;
    return this;
  }
}
