/*
 * Receives a rendered bitmap, or null when rendering failed.
 */
package com.google.android.apps.scout.util;

import android.graphics.Bitmap;

public interface BitmapCallback {
  public void onBitmap(Bitmap bitmap);
}
