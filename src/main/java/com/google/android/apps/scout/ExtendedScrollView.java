/*
 * A ScrollView that reports scroll changes to a ScrollChangeListener, including reaching the top
 * or bottom, and can have scrolling switched off. onInterceptTouchEvent adds up the horizontal and
 * vertical finger travel of each gesture. It lets the touch go to the children once the sideways
 * travel is larger. onScrollChanged checks isAtBottom and isAtTop after every scroll and calls the
 * matching callbacks before onScrollChanged.
 */
package com.google.android.apps.scout;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * Custom version of ScrollView that triggers listener events.
 */
public class ExtendedScrollView extends ScrollView {
  // Current horizontal distance moved over the touch.
  private float horizontalDistance;
  // Current vertical distance moved over the touch.
  private float verticalDistance;
  // Latest-recorded x and y positions of the touch.
  private float lastX, lastY;

  private ScrollChangeListener scrollListener = null;
  /**
   * When false, this view never intercepts touches and refuses new gestures that start with
   * ACTION_DOWN.
   */
  private boolean scrollEnabled = true;

  public ExtendedScrollView(Context context) {
    super(context);
  }

  public ExtendedScrollView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public ExtendedScrollView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public void setScrollListener(ScrollChangeListener listener) {
    this.scrollListener = listener;
  }

  /**
   * Allows this ScrollView to be scrollable or not.
   */
  public void setScrollEnabled(boolean scrollEnabled) {
    this.scrollEnabled = scrollEnabled;
  }

  /**
   * Compares the last child's bottom edge with the bottom of the visible window, allowing a 10 px
   * tolerance. For example, a child bottom of 2000 with height 800 and scrollY 1195 gives diff 5,
   * which counts as the bottom.
   */
  public boolean isAtBottom() {
    View v = getChildAt(getChildCount() - 1);
    int pixels = 10;
    int diff = (v.getBottom() - (getHeight() + getScrollY()));
    return diff <= pixels;
  }

  public boolean isAtTop() {
    return getScrollY() <= 0;
  }

  /**
   * Roughly detects a gesture for vertical scrolling
   * and stops motion events sent for other gestures.
   */
  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    // Returning false here leaves every touch to the children while scrolling is disabled.
    if (!this.scrollEnabled) {
      return false;
    }
    switch (ev.getAction() & MotionEvent.ACTION_MASK) {
      case MotionEvent.ACTION_DOWN:
        // Each new gesture starts its distance totals from zero at the touch-down point.
        verticalDistance = horizontalDistance = 0;
        lastX = ev.getX();
        lastY = ev.getY();
        break;
      case MotionEvent.ACTION_MOVE:
        final float x = ev.getX();
        final float y = ev.getY();
        horizontalDistance += Math.abs(x - lastX);
        verticalDistance += Math.abs(y - lastY);
        lastX = x;
        lastY = y;
        // Totals add up over the whole gesture. Moves of (8,3) then (6,4) give horizontal 14 and
        // vertical 7, so the gesture is treated as sideways and the children keep it.
        if (horizontalDistance > verticalDistance) {
          return false;
        }
        break;
    }
    return super.onInterceptTouchEvent(ev);
  }

  @Override
  protected boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
    // Reports focus as handled without passing it to any child, so ScrollView's default search for
    // a focusable descendant does not run.
    return true;
  }

  @Override
  protected void onScrollChanged(int l, int t, int oldl, int oldt) {
    super.onScrollChanged(l, t, oldl, oldt);
    if (this.scrollListener != null) {
      // When the content is no taller than the view plus 10 px, both the bottom and the top
      // callbacks fire on the same change.
      if (isAtBottom()) {
        this.scrollListener.onScrolledToBottom();
      }
      if (isAtTop()) {
        this.scrollListener.onScrolledToTop();
      }
      this.scrollListener.onScrollChanged();
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    final int action = ev.getAction();
    switch (action & MotionEvent.ACTION_MASK) {
      // Only the start of a gesture is gated. Later events of a gesture already accepted still
      // reach the superclass.
      case MotionEvent.ACTION_DOWN:
        // Touches only start scrolling while scrolling is enabled.
        if (this.scrollEnabled) {
          return super.onTouchEvent(ev);
        } else {
          return false;
        }
      default:
        return super.onTouchEvent(ev);
    }
  }
}
