/*
 * Stand-in for the Google Maps Android API of Play services (not available here): a plain view
 * that keeps markers, circles and the camera in memory and calls the app's listeners. Only the
 * members the app calls, under the names it calls them.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/** Makes camera updates. */
public final class CameraUpdateFactory {
  private CameraUpdateFactory() {}

  public static CameraUpdate newCameraPosition(final CameraPosition position) {
    return new CameraUpdate() {
      @Override
      CameraPosition apply(GoogleMap map) {
        return position;
      }
    };
  }

  public static CameraUpdate newLatLngZoom(final LatLng target, final float zoom) {
    return newCameraPosition(new CameraPosition(target, zoom));
  }

  /** Fits the box into the map less the padding (pixels); a map with no room throws. */
  public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
    return new CameraUpdate() {
      @Override
      CameraPosition apply(GoogleMap map) {
        int width = map.view.getWidth() - map.paddingLeft - map.paddingRight - 2 * padding;
        int height = map.view.getHeight() - map.paddingTop - map.paddingBottom - 2 * padding;
        if (width <= 0 || height <= 0) {
          throw new IllegalStateException("Map size can't be 0 or padding too big");
        }
        float density = map.density();
        double west = Projection.worldX(bounds.a.b, 0, density);
        double east = Projection.worldX(bounds.b.b, 0, density);
        double north = Projection.worldY(bounds.b.a, 0, density);
        double south = Projection.worldY(bounds.a.a, 0, density);
        // Size of the box at zoom 0 in pixels; each zoom level doubles it.
        double boxWidth = Math.max(east - west, 1e-9);
        double boxHeight = Math.max(south - north, 1e-9);
        double zoom = Math.min(Math.log(width / boxWidth) / Math.log(2),
            Math.log(height / boxHeight) / Math.log(2));
        zoom = Math.max(GoogleMap.MIN_ZOOM, Math.min(GoogleMap.MAX_ZOOM, zoom));
        // The box's centre goes to the centre of the padded area.
        return new CameraPosition(new LatLng(
            Projection.latOf((north + south) / 2, 0, density), bounds.b().b), (float) zoom);
      }
    };
  }
}
