/*
 * Holds two width/height pairs, one for a web view and one for a bitmap.
 */
package com.google.android.apps.scout.util;

final class IntQuad {
  Integer webViewWidth;
  Integer webViewHeight;
  Integer bitmapWidth;
  Integer bitmapHeight;
}
