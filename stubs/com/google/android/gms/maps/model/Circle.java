/*
 * Stand-in for the Google Maps Android API of Play services (not available here): a plain view
 * that keeps markers, circles and the camera in memory and calls the app's listeners. Only the
 * members the app calls, under the names it calls them.
 */
package com.google.android.gms.maps.model;

/** A circle on the map, its radius in metres. */
public final class Circle {
  private final Marker.Owner owner;
  private LatLng center;
  private double radius;
  /**
   * Fixed once made, while the real circle can change its colours and stroke width after it is
   * added.
   */
  public final int fillColor;
  public final int strokeColor;
  public final float strokeWidth;

  public Circle(Marker.Owner owner, CircleOptions options) {
    this.owner = owner;
    this.center = options.center;
    this.radius = options.radius;
    this.fillColor = options.fillColor;
    this.strokeColor = options.strokeColor;
    this.strokeWidth = options.strokeWidth;
  }

  public void setCenter(LatLng center) {
    this.center = center;
    owner.onChanged();
  }

  /** Sets the radius. */
  public void a(double radius) {
    this.radius = radius;
    owner.onChanged();
  }

  /** Removes the circle from the map. */
  public void a() {
    owner.onRemoved(this);
  }

  public LatLng getCenter() {
    return center;
  }

  public double getRadius() {
    return radius;
  }
}
