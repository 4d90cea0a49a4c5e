/*
 * A RecyclerView that records when a programmatic smooth scroll is under way and can ignore all
 * touch input. smoothScrollToPosition raises the scrolling flag and posts idleRunnable 100 ms
 * later. setTouchDisabled makes both touch entry points return false.
 */
package com.google.android.apps.scout;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomRecyclerView extends RecyclerView {
  /**
   * Set true only by smoothScrollToPosition and read through isScrolling.
   */
  boolean scrolling;
  RecyclerView.OnScrollListener onScrollListener;
  /**
   * Created in both constructors, so it is never null when smoothScrollToPosition posts it.
   */
  Runnable idleRunnable;

  public CustomRecyclerView(Context context) {
    super(context);
    this.idleRunnable = new StripScrollRunnable(this);
  }

  public CustomRecyclerView(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.idleRunnable = new StripScrollRunnable(this);
  }

  public boolean isScrolling() {
    return this.scrolling;
  }

  @Override
  public void setOnScrollListener(RecyclerView.OnScrollListener onScrollListener) {
    // A copy is kept in a package-visible field because the superclass does not expose the
    // listener.
    this.onScrollListener = onScrollListener;
    super.setOnScrollListener(onScrollListener);
  }

  @Override
  public void smoothScrollToPosition(int position) {
    this.scrolling = true;
    // The runnable is queued before the scroll starts, so it runs about 100 ms after each smooth
    // scroll request.
    postDelayed(this.idleRunnable, 100L);
    super.smoothScrollToPosition(position);
  }

  private boolean touchDisabled;

  public void setTouchDisabled(boolean touchDisabled) {
    this.touchDisabled = touchDisabled;
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent event) {
    // While touch is disabled the list neither intercepts nor consumes events, so they go to its
    // children or fall back to the parent.
    return !touchDisabled && super.onInterceptTouchEvent(event);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    return !touchDisabled && super.onTouchEvent(event);
  }
}
