/*
 * Looks up a typed query as a place and, if found, resets the filter to recommended results and
 * moves the map there. The lookup runs in doInBackground off the UI thread, and onPostExecute
 * applies the result on the UI thread.
 */
package com.google.android.apps.scout;

import android.location.Location;
import android.os.AsyncTask;

import ranking.UserLocation;

import com.google.android.apps.scout.content.FilterType;
import com.google.android.apps.scout.content.QueryFilter;

final class LocationTask extends AsyncTask<Void, Void, Location> {
    final MainActivity activity;
    final String query;

    LocationTask(MainActivity mainActivity, String query) {
        activity = mainActivity;
        this.query = query;
    }

    @Override
    protected Location doInBackground(Void... params) {
        Location location = null;
        DebugLog.debugWithTag("main",
                "getting location for " + query);
        UserLocation fix = activity.autoCompleteDelegate.getLocation(query);
        if (fix != null) {
            DebugLog.debugWithTag("main", "found location");
            // Only latitude and longitude are copied from the fix; the provider name is left
            // empty.
            location = new Location("");
            location.setLatitude(fix.getLatitude());
            location.setLongitude(fix.getLongitude());
        } else {
            DebugLog.debugWithTag("main", "did not find location");
        }
        return location;
    }

    @Override
    protected void onPostExecute(Location location) {
        // A failed lookup returns null here and leaves the filter and the map unchanged.
        if (location != null) {
            activity.filter = new QueryFilter(FilterType.RECOMMENDED);
            activity.applyFilterUi(activity.filter);
            activity.mapFragment.centerOn(location,
                            15.5f, true, activity.mapListener);
        }
    }
}
