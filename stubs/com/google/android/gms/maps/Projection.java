/*
 * Stand-in for the Google Maps Android API of Play services (not available here): a plain view
 * that keeps markers, circles and the camera in memory and calls the app's listeners. Only the
 * members the app calls, under the names it calls them.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

/** Turns points into screen pixels and back (Web Mercator; 256 dp wide world at zoom 0). */
public final class Projection {
  private final GoogleMap map;

  Projection(GoogleMap map) {
    this.map = map;
  }

  static double worldX(double lng, double zoom, float density) {
    return (lng + 180.0) / 360.0 * 256.0 * density * Math.pow(2, zoom);
  }

  static double worldY(double lat, double zoom, float density) {
    double sin = Math.sin(Math.toRadians(Math.max(-85.0511, Math.min(85.0511, lat))));
    double y = 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    return y * 256.0 * density * Math.pow(2, zoom);
  }

  /** The latitude at a world pixel row. */
  static double latOf(double worldY, double zoom, float density) {
    double size = 256.0 * density * Math.pow(2, zoom);
    return Math.toDegrees(Math.atan(Math.sinh(Math.PI - 2.0 * Math.PI * worldY / size)));
  }

  /** The screen pixel the camera target shows at: the centre of the map less its padding. */
  private float centerX() {
    return map.paddingLeft + (map.view.getWidth() - map.paddingLeft - map.paddingRight) / 2f;
  }

  private float centerY() {
    return map.paddingTop + (map.view.getHeight() - map.paddingTop - map.paddingBottom) / 2f;
  }

  /** Screen pixel of a point. */
  public android.graphics.PointF toScreenLocation(LatLng point) {
    CameraPosition camera = map.a();
    float density = map.density();
    double dx = worldX(point.b, camera.b, density) - worldX(camera.a.b, camera.b, density);
    double dy = worldY(point.a, camera.b, density) - worldY(camera.a.a, camera.b, density);
    return new android.graphics.PointF((float) (centerX() + dx), (float) (centerY() + dy));
  }

  /** The point at a screen pixel. */
  public LatLng fromScreenLocation(float x, float y) {
    CameraPosition camera = map.a();
    float density = map.density();
    double size = 256.0 * density * Math.pow(2, camera.b);
    double wx = worldX(camera.a.b, camera.b, density) + x - centerX();
    double wy = worldY(camera.a.a, camera.b, density) + y - centerY();
    return new LatLng(latOf(wy, camera.b, density), wx / size * 360.0 - 180.0);
  }

  /** The visible region. */
  public VisibleRegion a() {
    // The region carries only this box, not the four corner points of the real one.
    LatLng southwest = fromScreenLocation(0, map.view.getHeight());
    LatLng northeast = fromScreenLocation(map.view.getWidth(), 0);
    return new VisibleRegion(new LatLngBounds(southwest, northeast));
  }
}
