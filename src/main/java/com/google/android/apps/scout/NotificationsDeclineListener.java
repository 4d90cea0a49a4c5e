/*
 * Serves as a dialog button listener; on click it reports the decline to analytics and then
 * applies DISABLED mode through the main activity.
 */
package com.google.android.apps.scout;

import android.content.DialogInterface;

import com.google.analytics.tracking.android.EasyTracker;

/**
 * Records the declined notifications prompt and turns notifications off.
 */
final class NotificationsDeclineListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    NotificationsDeclineListener(MainActivity mainActivity) {
        activity = mainActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The event has an empty label and a value of 1, so each decline counts once.
        EasyTracker.getTracker()
                .sendEvent("Application", "notifications prompt declined", "", Long.valueOf(1L));
        activity.applyPreference(ExploreMode.DISABLED);
    }
}
