/*
 * Touch handler that drives a SlideTouchController. A down event records the start Y and clears
 * the drag state. An upward move past tapSlop starts the drag, and the top margins then follow the
 * finger down from maxMargin. An up or cancel during the drag posts the closing slide animation.
 */
package com.google.android.apps.scout;

import android.view.MotionEvent;
import android.view.View;

final class SlideTouchListener implements View.OnTouchListener {

  final SlideTouchController controller;

  SlideTouchListener(SlideTouchController controller) {
    this.controller = controller;
  }

  @Override
  public boolean onTouch(View view, MotionEvent motion) {
    switch (motion.getAction() & MotionEvent.ACTION_MASK) {
      case MotionEvent.ACTION_DOWN:
        // Initialize the tracking state.
        controller.startY = motion.getRawY();
        controller.dragStarted = false;
        controller.animating = false;
        break;
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        if (controller.animating) {
          // Complete the slide.
          float yChange = motion.getRawY() - controller.startY;
          // A drag aborts only if it rose less than flingDistance. With flingDistance 60, a rise
          // of 40 (yChange -40) animates back to maxMargin, while a rise of 80 slides on to zero.
          boolean aborted = controller.dragStarted
              && yChange > -controller.flingDistance;
          controller.slideTo(controller.maxMargin + yChange, aborted);
          controller.startY = 0;
          return true;
        }
        controller.startY = 0;
        break;
      case MotionEvent.ACTION_MOVE:
        // If not being tracked, initialize it.
        if (controller.startY == 0) {
          controller.startY = motion.getRawY();
        }

        // Only upward movement is handled.
        if (motion.getRawY() < controller.startY) {
          float moveAmount = motion.getRawY() - controller.startY;
          if (!controller.dragStarted && !controller.animating
              && moveAmount < -controller.tapSlop) {
            controller.dragStarted = true;
            controller.onBeginAnimation();
          }

          // Follow the pointer once the drag has started.
          if (controller.dragStarted) {
            // moveAmount is negative here, so the margin shrinks from maxMargin as the finger
            // rises.
            controller.setTopMargin(controller.maxMargin + Math.round(moveAmount));
            return true; // Consume the event.
          }
        }
        break;
    }

    return false;
  }
}
