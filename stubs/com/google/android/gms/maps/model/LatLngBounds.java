/*
 * Stand-in for the Google Maps Android API of Play services (not available here): a plain view
 * that keeps markers, circles and the camera in memory and calls the app's listeners. Only the
 * members the app calls, under the names it calls them.
 */
package com.google.android.gms.maps.model;

/** A box of points: a is the south-west corner, b the north-east corner. */
public final class LatLngBounds {
  public final LatLng a;
  public final LatLng b;

  /**
   * Unlike the real constructor, there is no check that south lies below north.
   */
  public LatLngBounds(LatLng southwest, LatLng northeast) {
    this.a = southwest;
    this.b = northeast;
  }

  /** Whether the point lies in the box. */
  public boolean a(LatLng point) {
    boolean lngInside = a.b <= b.b
        ? point.b >= a.b && point.b <= b.b
        : point.b >= a.b || point.b <= b.b;
    return point.a >= a.a && point.a <= b.a && lngInside;
  }

  /** The centre of the box. */
  public LatLng b() {
    double east = b.b < a.b ? b.b + 360.0 : b.b;
    return new LatLng((a.a + b.a) / 2.0, (a.b + east) / 2.0);
  }

  /** Collects points into the smallest box that holds them. */
  public static final class Builder {
    private double south = Double.POSITIVE_INFINITY;
    private double north = Double.NEGATIVE_INFINITY;
    private double west = Double.POSITIVE_INFINITY;
    private double east = Double.NEGATIVE_INFINITY;

    public Builder include(LatLng point) {
      south = Math.min(south, point.a);
      north = Math.max(north, point.a);
      // A plain min and max, so the box never crosses the 180th meridian, unlike the real
      // builder's.
      west = Math.min(west, point.b);
      east = Math.max(east, point.b);
      return this;
    }

    public LatLngBounds build() {
      if (Double.isInfinite(south)) {
        throw new IllegalStateException("no included points");
      }
      return new LatLngBounds(new LatLng(south, west), new LatLng(north, east));
    }
  }
}
