/*
 * Runnable bound to one MainActivity; running it only finishes that activity, and nothing is
 * passed back to a caller.
 */
package com.google.android.apps.fieldtrip.wear;

/**
 * Closes the main screen once exploring has finished; the results are the notifications the main
 * device posted.
 */
final class ResultTask implements Runnable {

    final MainActivity activity;

    ResultTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.finish();
    }
}
