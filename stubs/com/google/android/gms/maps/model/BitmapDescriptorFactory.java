/*
 * Stand-in for the Google Maps Android API of Play services (not available here): a plain view
 * that keeps markers, circles and the camera in memory and calls the app's listeners. Only the
 * members the app calls, under the names it calls them.
 */
package com.google.android.gms.maps.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/** Makes marker icons; MapsInitializer must have run first (as with the real API). */
public final class BitmapDescriptorFactory {
  private static Context context;

  private BitmapDescriptorFactory() {}

  /** Called by MapsInitializer. */
  public static void init(Context appContext) {
    context = appContext;
  }

  public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
    return new BitmapDescriptor(bitmap);
  }

  public static BitmapDescriptor fromResource(int resourceId) {
    if (context == null) {
      throw new NullPointerException("MapsInitializer not run");
    }
    return new BitmapDescriptor(BitmapFactory.decodeResource(context.getResources(), resourceId));
  }
}
