package com.google.android.apps.scout;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.View;

import com.google.android.apps.scout.util.ScoutPreferences;
import com.nianticproject.scout.R;

/**
 * Drawer toggle that logs drawer events and refreshes the filter selector when opened.
 */
final class DrawerToggle extends ActionBarDrawerToggle {
    final MainActivity activity;

    /**
     * Creates an ActionBarDrawerToggle.
     *
     * @param activity          The main activity whose filter selector is refreshed.
     * @param appHost           The Activity hosting the drawer.
     * @param drawerLayout      The DrawerLayout implementation to use.
     */
    public DrawerToggle(MainActivity activity, Activity appHost, DrawerLayout drawerLayout) {
        super(
                appHost,
                drawerLayout,
                R.string.drawer_open,
                R.string.drawer_close
        );
        this.activity = activity;
        // The drawer indicator is turned off, but the toggle still gets the open and close events
        // below.
        setDrawerIndicatorEnabled(false);
    }

    /** Called when a drawer has settled in a closed state. */
    @Override
    public void onDrawerClosed(View view) {
        DebugLog.debugWithTag("main", "onDrawerClosed");
        super.onDrawerClosed(view);
    }

    /** Called when a drawer has settled in an open state. */
    @Override
    public void onDrawerOpened(View drawerView) {
        DebugLog.debugWithTag("main", "onDrawerOpened");
        // The base handler runs first; counts and notification mode are then read fresh on every
        // open, so changes made while closed show up.
        super.onDrawerOpened(drawerView);
        // Refresh counts and states.
        activity.filterSelector.loadRecentCounts();
        activity.filterSelector.setFilter(ScoutPreferences.getNotificationMode(activity));
    }

}
