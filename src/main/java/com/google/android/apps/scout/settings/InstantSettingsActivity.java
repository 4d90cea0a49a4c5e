/*
 * Shows the notification settings from an XML resource as a standalone preference screen. A tap on
 * the "notification_categories" row opens the category activity, and other taps go to the base
 * handling. Up finishes the activity, and start and stop are reported to the analytics tracker.
 */
package com.google.android.apps.scout.settings;

import com.nianticproject.scout.R;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.MenuItem;

import com.google.analytics.tracking.android.EasyTracker;

/**
 * Settings activity for showing Instant Settings
 */
public class InstantSettingsActivity extends PreferenceActivity {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    addPreferencesFromResource(R.xml.instant_settings);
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
  public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
    String key = preference.getKey();

    if (key.equals("notification_categories")) {
      startActivity(new Intent(this, CategorySettingsActivity.class));
      // Returning true marks the click as handled, so the base class does not act on it as well.
      return true;
    } else {
      // Any other row keeps the standard preference behaviour, such as toggling a checkbox.
      return super.onPreferenceTreeClick(preferenceScreen, preference);
    }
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
