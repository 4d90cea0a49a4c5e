/*
 * Stand-in for the Google Maps Android API of Play services (not available here): a plain view
 * that keeps markers, circles and the camera in memory and calls the app's listeners. Only the
 * members the app calls, under the names it calls them.
 */
package com.google.android.gms.maps;

/** A callback for the end (a) or the cancelling (b) of a camera move. */
public interface h_2 extends GoogleMap.CancelableCallback {
}
