/*
 * Serves as a dialog button listener; on click it reports the accept to analytics and then applies
 * NORMAL mode through the main activity.
 */
package com.google.android.apps.scout;

import android.content.DialogInterface;

import com.google.analytics.tracking.android.EasyTracker;

/**
 * Records acceptance of the notifications prompt and turns notifications on.
 */
final class NotificationsAcceptListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    NotificationsAcceptListener(MainActivity mainActivity) {
        activity = mainActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The event has an empty label and a value of 1, so each accept counts once.
        EasyTracker.getTracker()
                .sendEvent("Application", "notifications prompt accepted", "", Long.valueOf(1L));
        activity.applyPreference(ExploreMode.NORMAL);
    }
}
