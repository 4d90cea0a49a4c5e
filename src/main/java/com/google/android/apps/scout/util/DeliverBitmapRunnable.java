/*
 * Hands a rendered bitmap to a RenderTask's callback. RenderTask posts it to the renderer's
 * handler, so delivery runs on that handler's thread.
 */
package com.google.android.apps.scout.util;

import android.graphics.Bitmap;

final class DeliverBitmapRunnable implements Runnable {
  final RenderTask task;
  final Bitmap bitmap;

  DeliverBitmapRunnable(RenderTask task, Bitmap bitmap) {
    this.task = task;
    this.bitmap = bitmap;
  }

  @Override
  public void run() {
    task.callback.onBitmap(bitmap);
  }
}
