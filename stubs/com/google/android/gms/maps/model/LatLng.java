/*
 * Stand-in for the Google Maps Android API of Play services (not available here): a plain view
 * that keeps markers, circles and the camera in memory and calls the app's listeners. Only the
 * members the app calls, under the names it calls them.
 */
package com.google.android.gms.maps.model;

/** A point in degrees: a is the latitude, b the longitude. */
public final class LatLng {
  public final double a;
  public final double b;

  public LatLng(double latitude, double longitude) {
    this.a = Math.max(-90.0, Math.min(90.0, latitude));
    double lng = ((longitude + 180.0) % 360.0 + 360.0) % 360.0 - 180.0;
    this.b = longitude == 180.0 ? 180.0 : lng;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof LatLng && ((LatLng) o).a == a && ((LatLng) o).b == b;
  }

  @Override
  public int hashCode() {
    return Double.valueOf(a).hashCode() * 31 + Double.valueOf(b).hashCode();
  }

  @Override
  public String toString() {
    return "lat/lng: (" + a + "," + b + ")";
  }
}
