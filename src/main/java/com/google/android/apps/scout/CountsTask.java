package com.google.android.apps.scout;

import android.os.AsyncTask;

final class CountsTask extends AsyncTask {
    private long totalCount;
    private long lastUpdated;
    final FilterSelector selector;

    CountsTask(FilterSelector selector) {
        super();
        this.selector = selector;
    }

    protected Void loadCounts(Void... params) {
        try {
            // totalCount holds the recent count and lastUpdated the saved count; applyCounts pairs
            // them the same way.
            totalCount = selector.providerUtils.countShownNotifications();
            lastUpdated = selector.providerUtils.countSavedNotifications();
        } catch (Exception e) {
            DebugLog.warnWithThrowable("Exception while loading categories.", e);
        }

        return null;
    }

    protected void applyCounts(Void aVoid) {
        selector.setSavedCount(lastUpdated);
        selector.setRecentCount(totalCount);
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
