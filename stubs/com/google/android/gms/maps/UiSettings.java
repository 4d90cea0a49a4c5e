/*
 * Stand-in for the Google Maps Android API of Play services (not available here): a plain view
 * that keeps markers, circles and the camera in memory and calls the app's listeners. Only the
 * members the app calls, under the names it calls them.
 */
package com.google.android.gms.maps;

/** The map's own controls; the stand-in draws none, it only keeps the settings. */
public final class UiSettings {
  boolean zoomControlsEnabled = true;
  boolean myLocationButtonEnabled = true;

  /** Shows or hides the zoom buttons. */
  public void a(boolean enabled) {
    zoomControlsEnabled = enabled;
  }

  /** Shows or hides the my-location button. */
  public void b(boolean enabled) {
    myLocationButtonEnabled = enabled;
  }
}
