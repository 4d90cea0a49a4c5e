package com.google.android.apps.scout;

import android.view.View;

/**
 * Respond to events from a CardStrip.
 */
final class ResultListener implements CardStripListener {
    final MainActivity activity;

    ResultListener(MainActivity mainActivity) {
        activity = mainActivity;
    }

    @Override
    public void onShow() {
        activity.setLaunchMode(OpenSource.DEFAULT);
    }

    @Override
    public void setLoading(boolean loading) {
        if (loading) {
            activity.applyFilterUi(activity.filter);
        } else {
            // The marker selection is cleared and launch mode reset only when loading ends;
            // pending strip animations run in both cases.
            activity.mapFragment.clearSelection();
            activity.setLaunchMode(OpenSource.DEFAULT);
        }
        activity.cardStrip.runPendingAnimations();
    }

    @Override
    public void onHide() {
        activity.actionsContainer.setVisibility(View.GONE);
        activity.applyFilterUi(activity.filter);
        activity.mapFragment.showMap();
    }
}
