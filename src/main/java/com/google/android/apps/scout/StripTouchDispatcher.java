package com.google.android.apps.scout;

import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import com.nianticproject.scout.R;

/**
 * Routes each single-pointer touch to the slide listener, the animator listener or the pager.
 */
final class StripTouchDispatcher implements View.OnTouchListener {

  final CardStrip strip;
  final CardFragment fragment;

  /**
   * Looked up lazily, because the fragment's view may not exist yet when this is constructed.
   */
  private ExtendedScrollView scrollView;
  private boolean atTop;

  // Used to prevent gestures from switching the action once the
  // gesture has been classified.
  private boolean slideConsumed;
  private boolean scrollConsumed;

  StripTouchDispatcher(CardStrip strip, CardFragment fragment) {
    this.strip = strip;
    this.fragment = fragment;

    atTop = false;
  }

  private ExtendedScrollView getScrollView() {
    if (scrollView == null && fragment.getView() != null) {
      scrollView =
          (ExtendedScrollView) fragment.getView().findViewById(R.id.scroll_view);
    }
    return scrollView;
  }

  @Override
  public boolean onTouch(View v, MotionEvent ev) {
    // Returning false lets the event fall through to other handlers.
    if (ev.getPointerCount() > 1) {
      // Multi-pointer gestures are not handled.
      return false;
    }

    int action = ev.getAction() & MotionEvent.ACTION_MASK;
    if (strip.sliding) {
      if (action == MotionEvent.ACTION_DOWN) {
        slideConsumed = false;
        scrollConsumed = false;

        // Send the down event to both detectors; this allows them to
        // re-initialize their internal states.
        strip.transition.touchListener.onTouch(v, ev);
        strip.animator.touchListener.onTouch(v, ev);
        // The DOWN also goes to the pager, so paging can proceed if neither listener claims the
        // gesture.
        return strip.pager.dispatchTouchEvent(ev);
      }

      // Slide and animator compete only on the first card while the pager is idle. The slide
      // listener is asked first, so it wins when both would accept.
      if (strip.pageScrollState == ViewPager.SCROLL_STATE_IDLE
          && fragment.getPosition() == 0) {
        // If this gesture is already consumed, go ahead and consume it.
        if (slideConsumed) {
          return strip.transition.touchListener.onTouch(v, ev);
        } else if (scrollConsumed) {
          return strip.animator.touchListener.onTouch(v, ev);
        }

        // If the touch slide consumes this event, then consume all
        // further events in this gesture.
        if (strip.transition.touchListener.onTouch(v, ev)) {
          slideConsumed = true;
          return true;
        } else if (strip.animator.touchListener.onTouch(v, ev)) {
          scrollConsumed = true;
          return true;
        }
      }

      return strip.pager.dispatchTouchEvent(ev);
    }

    // Remember at the start of the gesture whether the card is scrolled to its top.
    if (action == MotionEvent.ACTION_DOWN) {
      // A null scroll view counts as not at top.
      atTop = (getScrollView() != null && getScrollView().isAtTop());
    }

    // Order matters: the slide listener sees the event only after the other checks pass.
    if (atTop
        && strip.pageScrollState == ViewPager.SCROLL_STATE_IDLE
        && fragment.getPosition() == 0
        && strip.transition.touchListener.onTouch(v, ev)) {
      return true;
    }

    // Otherwise, let the event travel normally.
    return strip.pager.dispatchTouchEvent(ev);
  }
}
