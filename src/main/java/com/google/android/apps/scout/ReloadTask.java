package com.google.android.apps.scout;

import com.google.android.apps.scout.content.NotificationQuery;

final class ReloadTask implements Runnable {
    final MainActivity activity;
    boolean running;
    boolean done;
    boolean cancelled;
    String selectedId;

    NotificationQuery query;

    /**
     * selectedId is the card to select again once the results are in, or null.
     */
    public ReloadTask(MainActivity mainActivity, NotificationQuery query, String selectedId) {
        activity = mainActivity;
        running = false;
        done = false;
        cancelled = false;
        this.selectedId = null;

        this.query = query;
        this.selectedId = selectedId;
    }

    public boolean isRunning() {
        return running;
    }

    public void cancel() {
        cancelled = true;
    }

    /**
     * Each task starts at most one ResultLoadTask; later calls, and calls after cancel(), do
     * nothing.
     */
    public synchronized void run() {
        // Start loading only once, and not after cancellation.
        if (!running && !done && !cancelled) {
            running = true;
            activity.cardStrip.setError(false);
            new ResultLoadTask(this)
                .execute();
        }
    }
}
