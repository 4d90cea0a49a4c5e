/*
 * Tells a RenderTask's callback that no bitmap could be made by passing null.
 */
package com.google.android.apps.scout.util;

final class NullDeliverRunnable implements Runnable {
  final RenderTask task;

  NullDeliverRunnable(RenderTask task) {
    this.task = task;
  }

  @Override
  public void run() {
    task.callback.onBitmap(null);
  }
}
