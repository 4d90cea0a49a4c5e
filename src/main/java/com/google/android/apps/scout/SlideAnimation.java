/*
 * Animates the controller's top margin from startValue toward endValue on the controller's
 * handler, then reports the end together with its abort flag.
 */
package com.google.android.apps.scout;

final class SlideAnimation implements Runnable {

  final SlideTouchController controller;
  final float startValue;
  final float endValue;
  final boolean abort;
  private float current;

  SlideAnimation(SlideTouchController controller,
      float startValue, float endValue, boolean abort) {
    this.controller = controller;
    this.startValue = startValue;
    this.endValue = endValue;
    this.abort = abort;
    current = startValue;
  }

  @Override
  public void run() {
    // Each frame adds an eighth of the range, so 0 to 400 moves 50 per frame and stops after eight
    // frames.
    current += ((endValue - startValue) / 8);
    controller.setTopMargin(Math.round(current));
    if (endValue > startValue ? current < endValue : current > endValue) {
      // Reposts itself after 5 ms to draw the next frame, until the margin reaches endValue.
      controller.handler.postDelayed(this, 5);
    } else {
      controller.onEndAnimation(abort);
    }
  }
}
