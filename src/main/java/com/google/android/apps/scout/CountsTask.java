/*
 * Counts shown and saved notifications through the selector's provider utilities off the main
 * thread, then passes both counts to the selector when the task finishes.
 */
package com.google.android.apps.scout;

import android.os.AsyncTask;

final class CountsTask extends AsyncTask {
    private long recentCount;
    private long savedCount;
    final FilterSelector selector;

    CountsTask(FilterSelector selector) {
        super();
        this.selector = selector;
    }

    protected Void loadCounts(Void... params) {
        try {
            // If a count throws, the exception is logged and any count not yet read keeps its
            // earlier value, initially zero, and applyCounts still runs.
            recentCount = selector.providerUtils.countShownNotifications();
            savedCount = selector.providerUtils.countSavedNotifications();
        } catch (Exception e) {
            DebugLog.warnWithThrowable("Exception while loading categories.", e);
        }

        return null;
    }

    protected void applyCounts(Void aVoid) {
        selector.setSavedCount(savedCount);
        selector.setRecentCount(recentCount);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return (this.loadCounts());
    }

    @Override
    protected void onPostExecute(Object result) {
        this.applyCounts((Void) result);
    }
}
