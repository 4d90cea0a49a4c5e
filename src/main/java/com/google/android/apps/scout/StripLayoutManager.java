/*
 * Linear layout manager for the card strip. Smooth scrolls use a new DirectionalSmoothScroller
 * built with the scroll context. Direct jumps to a position go through an offset. Index errors
 * thrown while laying out children are logged instead of being passed on.
 */
package com.google.android.apps.scout;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Layout manager for the card strip that scrolls to positions with an
 * offset of half the minimum card width.
 */
final class StripLayoutManager extends LinearLayoutManager {

    final CardStrip strip;
    final Context scrollContext;

    StripLayoutManager(CardStrip strip, Context context, int orientation,
        boolean reversed, Context scrollContext) {
      super(context, orientation, reversed);
      this.strip = strip;
      this.scrollContext = scrollContext;
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state,
        int position) {
      // Each call builds a fresh scroller for the requested position, and startSmoothScroll
      // replaces any smooth scroll already running.
      DirectionalSmoothScroller smoothScroller = new DirectionalSmoothScroller(this, scrollContext);
      smoothScroller.setTargetPosition(position);
      startSmoothScroll(smoothScroller);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
      try {
        super.onLayoutChildren(recycler, state);
      } catch (IndexOutOfBoundsException ex) {
        // Ignore the problem without crashing.
        DebugLog.warnWithTagAndThrowable("strip",
            "Caught an exception in LinearLayoutManager.onLayoutChildren.", ex);
      }
    }

    @Override
    public void scrollToPosition(int position) {
      // With minCardWidth 200, the target item lands 100 pixels in from the start edge.
      scrollToPositionWithOffset(position, strip.minCardWidth / 2);
    }
  }
