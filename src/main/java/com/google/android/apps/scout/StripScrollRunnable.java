package com.google.android.apps.scout;

// Polls until scrolling has stopped, then notifies the listener once.
final class StripScrollRunnable implements Runnable {
    final CustomRecyclerView strip;

    StripScrollRunnable(CustomRecyclerView listView) {
        strip = listView;
    }

    @Override
    public void run() {
        // Idle: clear the flag, drop any pending re-post, and notify the adapter with zeros.
        if (strip.getScrollState() == 0) {
            ((CustomRecyclerView) strip).scrolling = false;
            strip.removeCallbacks(((CustomRecyclerView) strip).idleRunnable);
            if (((CustomRecyclerView) strip).adapter != null) {
                ((CustomRecyclerView) strip).adapter.onScrolled(strip, 0, 0);
            }
        } else {
            // Still moving: check again in 100 ms.
            strip.postDelayed(((CustomRecyclerView) strip).idleRunnable, 100L);
        }

    }
}
