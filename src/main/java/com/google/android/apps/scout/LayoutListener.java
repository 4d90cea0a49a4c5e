package com.google.android.apps.scout;

import android.os.Build;
import android.view.ViewTreeObserver;

/**
 * Once the layout is known, sets the map padding. When launched externally only the
 * bottom padding is set, from the given lower inset.
 */
final class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final MainActivity activity;
    final int bottomInset;

    LayoutListener(MainActivity mainActivity, int lowerInset) {
        bottomInset = lowerInset;
        activity = mainActivity;
    }

    public void onGlobalLayout() {
        int topInset;
        int leftInset;
        int rightInset;
        int lowerInset;

        if (activity.isExternalLaunch()) {
            leftInset = 0;
            rightInset = 0;
            topInset = 0;
            // Bottom padding is the map height minus bottomInset, e.g. a 1200 px map with
            // bottomInset 400 gives 800.
            lowerInset = activity.mapFragment.getView().getHeight() - bottomInset;
            activity.mapFragment.setMapPadding(leftInset, topInset, rightInset, lowerInset);
        } else {
            // Padding keeps map content clear of the toolbar above and the card strip below.
            topInset = activity.toolbar.getHeight();
            lowerInset = activity.cardStrip.getHeight();
            leftInset = 0;
            rightInset = 0;
            activity.mapFragment.setMapPadding(leftInset, topInset, rightInset, lowerInset);
            activity.mapFragment.setQuery(null);
        }

        // Only run once, so remove ourself from the view tree.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // Removed after the first layout so the padding is set only once; the older method
            // name is used below API 16.
            activity.drawerLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        } else {
            activity.drawerLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }
    }
}
