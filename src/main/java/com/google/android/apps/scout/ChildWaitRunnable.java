package com.google.android.apps.scout;

import com.google.android.apps.scout.content.FilterType;
import com.google.android.apps.scout.content.QueryFilter;

/**
 * Waits until the card strip has children, then starts it, applies the launch mode
 * and loads the recommended results.
 */
final class ChildWaitRunnable implements Runnable {
    final MainActivity activity;

    ChildWaitRunnable(MainActivity mainActivity) {
        activity = mainActivity;
    }

    @Override
    public void run() {
        // Check again in 50 ms until the view has children.
        if (activity.cardStrip.getChildCount() == 0) {
            // Polls every 50 ms with no retry limit; start, showCard(0) and the query run only
            // once the strip has children.
            activity.handler.postDelayed(this, 50);
        } else {
            activity.cardStrip.start();
            activity.cardStrip.showCard(0);
            activity.setLaunchMode(
                    activity.launchModeFor(activity.getIntent()));

            activity.queryFilter(new QueryFilter(FilterType.RECOMMENDED), false);
        }
    }
}
