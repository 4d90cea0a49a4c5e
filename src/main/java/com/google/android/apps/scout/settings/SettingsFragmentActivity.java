/*
 * Hosts SettingsFragment pages in one container and treats its fragment back stack as the page
 * history. Even the first page is pushed as a back-stack entry. Back and Up pop pages while more
 * than one entry remains, and finish the activity once only the first page is left. It also sets
 * up the support action bar for Up and reports start and stop to the analytics tracker.
 */
package com.google.android.apps.scout.settings;

import com.nianticproject.scout.R;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Window;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.apps.scout.DebugLog;

/**
 * Top level activity for the modern settings pages
 */
public class SettingsFragmentActivity extends ActionBarActivity {

  /**
   * Pushes the page for resId onto the back stack. It is used for the first page and by
   * SettingsFragment for its sub-pages.
   */
  public static void showFragment(Activity activity, int resId) {
    FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();
    SettingsFragment fragment = SettingsFragment.newInstance(resId);
    transaction.replace(R.id.settings_container, fragment);
    transaction.addToBackStack(null);
    transaction.commit();
  }

  private void navigateBack() {
    FragmentManager fragmentManager = getFragmentManager();
    // Example: the general page plus the notification page gives a count of 2, so Back pops to the
    // general page. With only the general page left the count is 1, and the activity finishes
    // instead of popping to an empty container.
    if (fragmentManager.getBackStackEntryCount() > 1) {
      fragmentManager.popBackStack();
    } else {
      finish();
    }
  }

  @Override
  public boolean onSupportNavigateUp() {
    DebugLog.debugWithTag("settings", "onSupportNavigateUp");
    navigateBack();
    return true;
  }

  @Override
  public void onBackPressed() {
    DebugLog.debugWithTag("settings", "onBackPressed");
    navigateBack();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Requested before setContentView, since window features must be set before content is added.
    supportRequestWindowFeature(Window.FEATURE_ACTION_BAR);
    setContentView(R.layout.settings_layout);
    // The general settings page is pushed as the first back stack entry; a recreated activity
    // gets its pages back from the saved state.
    if (savedInstanceState == null) {
      SettingsFragmentActivity.showFragment(SettingsFragmentActivity.this, R.xml.settings);
    }
    ActionBar bar = getSupportActionBar();
    if (bar != null) {
      bar.setDisplayHomeAsUpEnabled(true);
      bar.setHomeButtonEnabled(true);
      bar.setDisplayShowTitleEnabled(true);
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        // setElevation is called only from Lollipop on, where it sets a 6-unit shadow under the
        // bar.
        bar.setElevation(6.0F);
      }
    } else {
      DebugLog.warnWithTag("settings", "Actions bar not available.");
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
