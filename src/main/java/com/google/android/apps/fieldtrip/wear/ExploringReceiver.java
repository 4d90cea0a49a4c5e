/*
 * Broadcast handler bound to one MainActivity; it chooses its outcome from the intent action alone
 * and never reads the extras.
 */
package com.google.android.apps.fieldtrip.wear;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the exploring result broadcasts for MainActivity: on any of them the timeout is
 * cancelled; when finished the screen closes shortly after, otherwise the error is shown.
 */
final class ExploringReceiver extends BroadcastReceiver {

    final MainActivity activity;

    ExploringReceiver(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The pending timeout is removed before the action is checked, so any answer, success or
        // failure, keeps the connection lost error from replacing the outcome shown.
        activity.handler.removeCallbacks(activity.timeoutTask);
        String action = intent.getAction();
        // An action that matches none of the three strings only cancels the timeout and changes
        // nothing else.
        if ("com.google.android.apps.fieldtrip.wear.FINISHED_EXPLORING".equals(action)) {
            MainActivity.scheduleResultTask(activity);
        } else if ("com.google.android.apps.fieldtrip.wear.ERROR_EXPLORING".equals(action)) {
            activity.showError("/exploring/error");
        } else if ("com.google.android.apps.fieldtrip.wear.NOLOCATION_EXPLORING".equals(action)) {
            activity.showError("/exploring/nolocation");
        }
    }
}
