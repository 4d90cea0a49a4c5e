/*
 * Builds a settings screen that lists each selectable feed as a checkbox below the preferences
 * loaded from the category XML resource. The static helper is also used by the fragment version,
 * so both screens show the same feed checkboxes. Up closes the screen, and start and stop are
 * reported to the analytics tracker.
 */
package com.google.android.apps.scout.settings;

import com.nianticproject.scout.R;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.MenuItem;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.apps.scout.ScoutApplication;
import com.google.android.apps.scout.content.Feed;
import com.google.android.apps.scout.util.ScoutPreferences;

import java.util.Map;
import java.util.Set;

/**
 * Settings screen with categories
 */
public class CategorySettingsActivity extends PreferenceActivity {

  /**
   * Reads the feed map and both stored selection sets once. It then appends one checkbox per
   * selectable feed to parent, in the map's iteration order. Feeds that are not selectable get no
   * row.
   */
  public static void addCategoryPreferences(Context context, PreferenceScreen parent) {
    Map<String, Feed> feeds
      = ScoutApplication.from(context).getProviderUtils().getFeeds();
    Set<String> selected = ScoutPreferences.getSelectedFeeds(context);
    Set<String> unselected = ScoutPreferences.getDeselectedFeeds(context);

    for (Feed feed : feeds.values()) {
      if (feed.isSelectable()) {
        CheckBoxPreference checkBox = new CheckBoxPreference(context);
        checkBox.setTitle(feed.getName());
        checkBox.setKey(feed.getFeedId());
        // A feed is checked unless its id is in the deselected set, so a feed found in neither set
        // starts checked.
        checkBox.setChecked(!unselected.contains(feed.getFeedId()));
        // The checkbox does not persist its state under the feed id. Changes reach storage only
        // through the listener, and every listener built in this loop shares the same two set
        // instances.
        checkBox.setPersistent(false);
        checkBox.setOnPreferenceChangeListener(
          new PrefToggleListener(unselected, selected, context));
        parent.addPreference(checkBox);
      }
    }
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    addPreferencesFromResource(R.xml.category_settings);
    addCategoryPreferences(this, getPreferenceScreen());
    // getActionBar exists only from Honeycomb on, so the version test must come first to
    // short-circuit the call on older releases.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB &&
        getActionBar() != null)
      getActionBar().setDisplayHomeAsUpEnabled(true);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {

      // Respond to the action bar's Up/Home button
      case android.R.id.home:
        finish();
        return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onStart() {
    super.onStart();
    EasyTracker.getInstance().activityStart(this);
  }

  @Override
  public void onStop() {
    super.onStop();
    EasyTracker.getInstance().activityStop(this);
  }

}
