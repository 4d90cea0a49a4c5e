/*
 * Dispatches clicks from several views of the main activity by comparing the clicked view by
 * identity with the activity's fields, so one listener serves them all. Each branch toggles the
 * drawer, opens a settings screen or web page, changes notification preferences, or returns from
 * the overlay to the card strip.
 */
package com.google.android.apps.scout;

import android.content.Intent;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;

import com.google.android.apps.scout.util.NotificationHelper;
import com.google.android.apps.scout.util.ScoutPreferences;

/**
 * Receive click events on views.
 */
final class ViewClickListener implements View.OnClickListener {
    final MainActivity activity;

    ViewClickListener(MainActivity mainActivity) {
        activity = mainActivity;
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onClick(View v) {
        // Only the first matching view runs; a view matching none is ignored.
        if (v == activity.actionBarView) {
            // Toggle the navigation drawer.
            if (activity.drawerLayout.isDrawerOpen(Gravity.LEFT)) {
                activity.drawerLayout.closeDrawers();
            } else {
                activity.drawerLayout.openDrawer(Gravity.LEFT);
            }
        } else if (v == activity.notificationBanner) {
            activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        } else if (v == activity.locationBanner) {
            activity.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
        } else if (v == activity.quickTipView) {
            NotificationHelper.resume(activity, true);
            ScoutPreferences.setSnoozedLowBatteryOverride(activity, true);
        } else if (v == activity.settingsButton) {
            activity.applyPreference(ExploreMode.NORMAL);
        } else if (v == activity.fakeLocationButton) {
            WebViewActivity.launch(activity,
                    "https://www.tours.example/stop", "");
        } else if (v == activity.overlayView) {
            // Transition back to cards
            activity.emptyView.setVisibility(View.GONE);
            // The empty view is hidden and the strip is shown and scrolled back before sendReload
            // asks it to load again.
            activity.cardStrip.setVisibility(View.VISIBLE);
            activity.cardStrip.resetScroll();

            activity.cardStrip.sendReload();
        } else if (v == activity.searchView) {
            // A search view click cancels any running query task and clears the map marker
            // selection, skipping either step when its field is null.
            if (activity.queryTask != null) {
                activity.queryTask.cancel();
            }
            if (activity.mapFragment != null) {
                activity.mapFragment.clearSelection();
            }
        }
    }
}
