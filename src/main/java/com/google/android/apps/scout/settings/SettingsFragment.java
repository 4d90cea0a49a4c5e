/*
 * Fragment version of the main settings screen, hosted by SettingsFragmentActivity; it can show
 * any settings XML page whose resource id it is given. It prepares the same rows as
 * SettingsActivity and listens for preference changes only between onResume and onPause. Sub-pages
 * are pushed as new SettingsFragment instances onto the host's back stack instead of starting
 * activities. That is why this one click handler also covers the terms, privacy and category rows.
 * Account reset and subscription sync are delegated to SettingsActivity's static helpers.
 */
package com.google.android.apps.scout.settings;

import com.nianticproject.scout.R;

import android.accounts.Account;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.apps.scout.ExploreMode;
import com.google.android.apps.scout.WebViewActivity;
import com.google.android.apps.scout.util.AppUtils;
import com.google.android.apps.scout.util.ScoutPreferences;

import java.util.Locale;

/**
 * Settings fragment for showing General Settings
 */
public class SettingsFragment extends PreferenceFragment
    implements SharedPreferences.OnSharedPreferenceChangeListener {

  /**
   * Captured in onAttach; used as the Context for lookups, broadcasts and web views, and as the
   * host whose fragment container is swapped.
   */
  private Activity activity;

  /**
   * Replaces the page in settings_container with a category fragment and records it on the back
   * stack, so Back or Up returns to the calling page. The fragment is returned when the
   * transaction is committed, before its own onCreate has run.
   */
  public static CategorySettingsFragment openCategorySettings(Activity activity) {
    FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();
    CategorySettingsFragment fragment = CategorySettingsFragment.newInstance();
    transaction.replace(R.id.settings_container, fragment);
    transaction.addToBackStack(null);
    transaction.commit();
    return fragment;
  }

  static SettingsFragment newInstance(int resId) {
    SettingsFragment fragment = new SettingsFragment();
    Bundle args = new Bundle();
    // The page's XML id travels in the arguments bundle, so it survives when the system recreates
    // the fragment.
    args.putInt("resId", resId);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    this.activity = activity;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Defaults to the general settings XML when there are no arguments. For example,
    // newInstance(R.xml.instant_settings) loads the notification page instead.
    int resId = R.xml.settings;
    if (getArguments() != null) {
      resId = getArguments().getInt("resId", resId);
    }
    addPreferencesFromResource(resId);

    Preference versionPref = getPreferenceScreen().findPreference("fieldtripVersion");
    // Every lookup is null-checked because one class serves several XML pages, and each row exists
    // only on the pages that declare it.
    if (versionPref != null) {
      versionPref.setSummary(getString(R.string.version));
    }

    // Set username
    Preference acctPref = getPreferenceScreen().findPreference(
        "email_account");
    if (acctPref != null) {
      Account account = ScoutPreferences.getSelectedAccount(activity);
      if (account != null) {
        acctPref.setTitle(account.name);
      }
    }

    // If debuggable build, show debug mode checkbox.
    CheckBoxPreference debugPref =
      (CheckBoxPreference) getPreferenceScreen().findPreference("debug");

    if (debugPref != null) {
      if (AppUtils.isDebuggableBuild(activity)) {
        debugPref.setChecked(ScoutPreferences.isDebug(activity));
      } else {
        // On a non-debuggable build the debug row is removed; on a debuggable build it mirrors the
        // stored flag.
        getPreferenceScreen().removePreference(debugPref);
      }
    }

    // Set Notification Mode Preference according to the mode
    CheckBoxPreference notificationPreference =
        (CheckBoxPreference) getPreferenceScreen().findPreference("notifyMe");
    if (notificationPreference != null) {
      // Done in onCreate, before onResume registers the listener, so this sync is not handled as a
      // user change.
      notificationPreference.setChecked(ScoutPreferences.getNotificationMode(activity).isBrowsable());
    }
  }

  @Override
  public void onResume() {
    // Registration is limited to the resumed state so that only the page in front reacts.
    super.onResume();
    // Set up a listener whenever a key changes, while this page is the one shown
    PreferenceManager.getDefaultSharedPreferences(activity)
        .registerOnSharedPreferenceChangeListener(this);
  }

  @Override
  public void onPause() {
    super.onPause();
    // A page replaced by another stays on the back stack and is paused. Unregistering here stops
    // it from also handling changes made on the page in front, such as sending the MODE_CHANGED
    // broadcast twice.
    PreferenceManager.getDefaultSharedPreferences(activity)
        .unregisterOnSharedPreferenceChangeListener(this);
  }

  @Override
  public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {

    String key = preference.getKey();
    if (key.equals("notification_options")) {
      // Sub-pages are new instances of this class, so clicks on their rows come back through this
      // method.
      SettingsFragmentActivity.showFragment(activity, R.xml.instant_settings);
      return true;
    }
    else if (key.equals("terms_privacy_legal")) {
      SettingsFragmentActivity.showFragment(activity, R.xml.privacy_legal_settings);
      return true;
    }
    else if (key.equals("help")) {
      EasyTracker.getTracker().sendEvent("Application", "Help", "", 1l);

      WebViewActivity.launch(
          activity, "http://support.google.com/fieldtrip", preference.getTitle().toString());

      return true;
    } else if (key.equals("reset_account")) {
      SettingsActivity.showResetDialog(activity);
      return true;
    } else if (key.equals("terms_and_conditions")) {
      EasyTracker.getTracker().sendEvent("Application",
          "TermsAndConditions", "", 1l);

      WebViewActivity.launch(
          activity, String.format("http://www.google.com/policies/terms/?hl=%s",
              Locale.getDefault().getLanguage()), preference.getTitle().toString());
      return true;
    }
    else if (key.equals("privacy_policy")) {
      EasyTracker.getTracker().sendEvent("Application",
          "PrivacyPolicy", "", 1l);

      WebViewActivity.launch(
          activity, String.format("http://www.google.com/policies/privacy/?hl=%s",
              Locale.getDefault().getLanguage()), preference.getTitle().toString());
      return true;
    } else if (key.equals("email_account")) {
      // Resets the account and then finishes the whole host activity, not just this page.
      SettingsActivity.resetAccount(activity);
      activity.finish();
      return true;
    } else if (key.equals("notification_categories")) {
      openCategorySettings(activity);
      return true;
    } else {
      return super.onPreferenceTreeClick(preferenceScreen, preference);
    }
  }

  @Override
  public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    if (key.equals("emailOptIn")) {
      ScoutPreferences.setEmailOptInChanged(activity, true);

      // Tracking EmailOptInChange
      EasyTracker.getTracker().sendEvent(
          "Application",
          "Change EmailOptIn Prefs",
          String.valueOf(ScoutPreferences.getEmailOptIn(activity)),
          1l);
    } else if (key.equals("notifyMe")) {
      // Same mapping as SettingsActivity: checked gives NORMAL, unchecked gives DISABLED.
      ExploreMode notificationMode = sharedPreferences.getBoolean(key, false)
          ? ExploreMode.NORMAL
          : ExploreMode.DISABLED;
      ScoutPreferences.setNotificationMode(activity, notificationMode);

      // Notify Mode is changed
      Intent notificationIntent = new Intent();
      notificationIntent.setAction("com.google.android.apps.scout.MODE_CHANGED");
      activity.sendBroadcast(notificationIntent);
    }
  }

  @Override
  public void onStop() {
    super.onStop();
    // If the user has changed EmailOptIn Preferences, sync.
    if (ScoutPreferences.isEmailOptInChanged(activity)) {
      // Runs when this page stops while the opt-in flag, set in onSharedPreferenceChanged, is
      // still set.
      SettingsActivity.syncSubscriptions(activity);
    }
  }

}
