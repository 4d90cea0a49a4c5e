/*
 * Stand-in for the Google Maps Android API of Play services (not available here): a plain view
 * that keeps markers, circles and the camera in memory and calls the app's listeners. Only the
 * members the app calls, under the names it calls them.
 */
package com.google.android.gms.maps.model;

/** Where the map looks: a is the target, b the zoom level. */
public final class CameraPosition {
  public final LatLng a;
  public final float b;

  /**
   * Takes only target and zoom; the real constructor also takes tilt and bearing.
   */
  public CameraPosition(LatLng target, float zoom) {
    this.a = target;
    this.b = zoom;
  }

  public static Builder builder() {
    return new Builder();
  }

  public static final class Builder {
    private LatLng target;
    private float zoom;

    public Builder target(LatLng target) {
      this.target = target;
      return this;
    }

    /** Sets the zoom level. */
    public Builder a(float zoom) {
      this.zoom = zoom;
      return this;
    }

    public CameraPosition build() {
      return new CameraPosition(target, zoom);
    }
  }
}
