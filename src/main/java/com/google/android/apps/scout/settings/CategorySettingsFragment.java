/*
 * Fragment counterpart of the category screen: it loads the same XML and reuses the activity's
 * static helper to add the feed checkboxes. The context comes from onAttach, which the fragment
 * lifecycle runs before onCreate. It also registers itself for shared-preference changes.
 */
package com.google.android.apps.scout.settings;

import com.nianticproject.scout.R;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

/**
 * Settings screen with categories
 */
public class CategorySettingsFragment extends PreferenceFragment
  implements SharedPreferences.OnSharedPreferenceChangeListener {

  /**
   * Set in onAttach; used as the Context when building the feed checkboxes and registering the
   * listener.
   */
  private Activity activity;

  static CategorySettingsFragment newInstance() {
    return new CategorySettingsFragment();
  }
  
  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    this.activity = activity;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    addPreferencesFromResource(R.xml.category_settings);
    CategorySettingsActivity.addCategoryPreferences(activity, getPreferenceScreen());
    PreferenceManager.getDefaultSharedPreferences(activity).registerOnSharedPreferenceChangeListener(this);
  }

  @Override
  public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
      String key) {
  }

  @Override
  public void onStop() {
    super.onStop();
  }

}
