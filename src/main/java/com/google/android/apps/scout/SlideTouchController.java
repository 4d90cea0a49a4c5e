package com.google.android.apps.scout;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.apps.scout.util.AppUtils;

/**
 * Creates a touch listener responsible for sliding two views by
 * moving their top margins between zero and a maximum margin.
 *
 * It is up to the client to register the resulting listener for
 * the appropriate touch events.
 */
public class SlideTouchController {
  private final View topView;
  private final View bottomView;
  final int maxMargin;
  private final Context context;

  final int tapSlop;
  final int flingDistance;
  final Handler handler;
  /**
   * Created before the constructor body runs. The listener only keeps the reference here, so it
   * reads no fields yet.
   */
  public View.OnTouchListener touchListener = new SlideTouchListener(this);

  float startY;
  boolean animating;
  boolean dragStarted;

  public SlideTouchController(View topView, View bottomView, int maxMargin) {
    this.topView = topView;
    this.bottomView = bottomView;
    this.maxMargin = maxMargin;
    context = topView.getContext();
    // An upward drag must pass tapSlop pixels before a slide starts. On release it needs
    // flingDistance of upward travel to complete rather than abort. Both values are converted from
    // dp for the screen density.
    tapSlop = AppUtils.dpToPx(context, 50.0F);
    flingDistance = AppUtils.dpToPx(context, 20.0F);
    // The no-argument Handler binds to the constructing thread's Looper, so the controller must be
    // built on a thread that has one.
    handler = new Handler();
    animating = false;
    dragStarted = false;
  }

  /**
   * Creates an animation for the range between from and to.
   * @param from The margin to start at
   * @param to The margin to end at
   * @param abort Whether cancelling, as opposed to completing, the slide
   */
  private Runnable createAnimation(float from, float to, boolean abort) {
    DebugLog.debugWithTag("anim_slide_up", "Creating animation from "
        + from + " to " + to + "; aborted = " + abort);
    return new SlideAnimation(this, from, to, abort);
  }

  /**
   * Completes touch slide handling after a touch gesture ends, animating
   * back to maxMargin when aborted and to zero otherwise.
   * @param y The current Y value of the control
   */
  final void slideTo(float y, boolean abort) {
    // Clears dragStarted so later MOVE events stop moving the views until a new drag passes
    // tapSlop.
    dragStarted = false;

    // Posted rather than run directly, so the first frame comes on a later turn of the handler's
    // Looper.
    if (abort) {
      handler.post(createAnimation(y, maxMargin, true));
    } else {
      handler.post(createAnimation(y, 0, false));
    }
  }

  /**
   * Starts off a new animation, setting the control's
   * animating field to true.
   */
  protected void onBeginAnimation() {
    DebugLog.debugWithTag("anim_slide_up", "onBeginAnimation");
    animating = true;
  }

  /**
   * Sets the top margins of both views to the supplied value, which
   * will be capped at maxMargin or above zero.
   */
  protected void setTopMargin(int margin) {
    // Example with maxMargin 300: 350 becomes 300, -20 becomes 0, and 120 stays 120.
    if (margin >= maxMargin) {
      margin = maxMargin;
    } else if (margin < 0) {
      margin = 0;
    }

    ViewGroup.MarginLayoutParams params =
        (ViewGroup.MarginLayoutParams) topView.getLayoutParams();
    // Both views get the same margin so they move together. requestLayout is needed for the
    // changed params to take effect.
    params.topMargin = margin;
    topView.requestLayout();

    params = (ViewGroup.MarginLayoutParams) bottomView.getLayoutParams();
    params.topMargin = margin;
    bottomView.requestLayout();
  }

  /**
   * Finishes the animation, setting animating to false.
   */
  protected void onEndAnimation(boolean aborted) {
    DebugLog.debugWithTag("anim_slide_up", "onEndAnimation");
    animating = false;
  }
}
