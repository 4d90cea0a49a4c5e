/*
 * Runnable bound to one MainActivity; when it runs, it opens the error screen with the connection
 * lost message path.
 */
package com.google.android.apps.fieldtrip.wear;

/**
 * Runs when the main device did not answer in time: shows the connection lost error.
 */
final class TimeoutTask implements Runnable {

    final MainActivity activity;

    TimeoutTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.showError("/exploring/connectionlost");
    }
}
