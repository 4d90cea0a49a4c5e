package com.google.android.apps.scout;

import android.support.v7.widget.RecyclerView;

// Polls until scrolling has stopped, then notifies the listener once.
final class StripScrollRunnable implements Runnable {
    final CustomRecyclerView strip;

    StripScrollRunnable(CustomRecyclerView listView) {
        strip = listView;
    }

    @Override
    public void run() {
        // Idle: clear the flag, drop any pending re-post, and notify the scroll listener with zeros.
        if (strip.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
            strip.scrolling = false;
            strip.removeCallbacks(strip.idleRunnable);
            if (strip.onScrollListener != null) {
                strip.onScrollListener.onScrolled(strip, 0, 0);
            }
        } else {
            // Still moving: check again in 100 ms.
            strip.postDelayed(strip.idleRunnable, 100L);
        }

    }
}
