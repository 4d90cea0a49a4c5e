/*
 * The main settings screen for the activity-based path, plus static account helpers that
 * SettingsFragment reuses. onCreate loads the XML and fills the version, account name, debug and
 * notify rows from stored preferences. It then listens for preference changes until onDestroy.
 * Clicks open sub-screens, the help page or the reset dialog, or reset the account directly. An
 * emailOptIn change sets a flag that onStop checks before sending subscriptions. A notifyMe change
 * stores a mode and broadcasts MODE_CHANGED.
 */
package com.google.android.apps.scout.settings;

import com.nianticproject.scout.R;

import android.accounts.Account;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.MenuItem;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.apps.scout.DebugLog;
import com.google.android.apps.scout.ExploreMode;
import com.google.android.apps.scout.ScoutApplication;
import com.google.android.apps.scout.WebViewActivity;
import com.google.android.apps.scout.Welcome;
import com.google.android.apps.scout.services.BootReceiver;
import com.google.android.apps.scout.util.AppUtils;
import com.google.android.apps.scout.util.ScoutPreferences;

/**
 * Field Trip Settings view.
 */
public class SettingsActivity extends PreferenceActivity
    implements SharedPreferences.OnSharedPreferenceChangeListener {

  /**
   * Shows reset dialog.
   *
   * @param activity from which this is called
   */
  public static void showResetDialog(Activity activity) {
    // Records that the reset dialog was offered, before the user decides. The confirm and cancel
    // buttons are wired to the two listener classes.
    EasyTracker.getTracker().sendEvent("Application",
        "ResetMaybe", "", 1l);

    // Ask User to Confirm
    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);

    // set title
    alertDialogBuilder.setTitle(activity.getString(R.string.reset_title));

    // set dialog message
    alertDialogBuilder
        .setMessage(activity.getString(R.string.reset_message))
        .setCancelable(true)
        .setPositiveButton(R.string.reset_confirm,
            new ResetConfirmListener(activity))
        .setNegativeButton(R.string.cancel,
            new ResetCancelListener());

    // create alert dialog
    AlertDialog alertDialog = alertDialogBuilder.create();

    // show it
    alertDialog.show();
  }

  /**
   * Reset account.
   *
   * @param context Activity
   */
  public static void resetAccount(final Context context) {
    // The account is read before the selection is cleared, because its name is still needed to
    // zero that account's sync time.
    Account account = ScoutPreferences.getSelectedAccount(context);
    ScoutPreferences.setAccount(context, null);
    ScoutPreferences.setServerSyncTime(context, account.name, 0);
    BootReceiver.cancelAlarm(context);

    // Clear stored content.
    ScoutApplication.from(context).getProviderUtils().getProvider().reset();

    // The broadcast goes out only after the stored content has been reset, so receivers of
    // ACCOUNT_RESET run after the wipe.
    context.sendBroadcast(new Intent().setAction("com.google.android.apps.scout.ACCOUNT_RESET"));
    openWelcome(context);
  }

  /**
   * Clears account data.
   *
   * @param context activity context
   */
  public static void clearAccountData(Context context, Account account) {
    // Clear stored content.
    ScoutApplication.from(context).getProviderUtils().getProvider().reset();

    // Clear all preferences
    ScoutPreferences.clearAll(context);

    // Stop the alarm
    BootReceiver.cancelAlarm(context);

    // Unlike resetAccount, this clears every stored preference rather than only the account and
    // sync time, and opens no screen. It ends by clearing the application's services.
    context.sendBroadcast(new Intent().setAction("com.google.android.apps.scout.ACCOUNT_RESET"));
    ScoutApplication.from(context).clearServices();
  }

  /**
   * Sends subscriptions for the currently selected account through SubscriptionSaveTask. Both this
   * class and SettingsFragment call it from onStop when the email opt-in flag is set.
   */
  public static void syncSubscriptions(Context context) {
    DebugLog.debug("Sending subscriptions to server.");

    // Start SubscriptionSaveTask to send subscriptions to server
    Account account = ScoutPreferences.getSelectedAccount(context);
    new SubscriptionSaveTask(context, account).execute();
  }

  /**
   * Delete account.
   *
   * @param activity Activity
   */
  static void deleteAccount(final Activity activity) {
    Account account = ScoutPreferences.getSelectedAccount(activity);
    // The indeterminate progress dialog is handed to ResetAccountTask together with the account.
    ProgressDialog dialog =  ProgressDialog.show(activity,
        activity.getString(R.string.deleting_title),
        activity.getString(R.string.deleting_message), true);

    new ResetAccountTask(activity, account, dialog).execute();
  }

  /**
   * Opens welcome activity.
   *
   * @param context Used to access activity
   */
  static void openWelcome(Context context) {
    // Start Welcome screen
    Intent intent = new Intent(context, Welcome.class);
    // With CLEAR_TOP, if Welcome is already in the task, the activities above it are removed and
    // that instance comes forward instead of a second copy.
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    context.startActivity(intent);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    addPreferencesFromResource(R.xml.settings);
    // This screen's XML must contain the fieldtripVersion row; its summary is set to the version
    // string resource.
    getPreferenceScreen().findPreference(
        "fieldtripVersion").setSummary(getString(R.string.version));
    
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB &&
        getActionBar() != null)
      getActionBar().setDisplayHomeAsUpEnabled(true);

    // Set username
    Preference acctPref = getPreferenceScreen().findPreference(
        "email_account");
    // The remaining rows are looked up with null checks, so the XML may omit them.
    if (acctPref != null) {
      Account account = ScoutPreferences.getSelectedAccount(this);
      if (account != null) {
        acctPref.setTitle(account.name);
      }
    }

    // If debuggable build, show debug mode checkbox.
    CheckBoxPreference debugPref =
      (CheckBoxPreference) getPreferenceScreen().findPreference("debug");

    if (debugPref != null) {
      // On a non-debuggable build the debug checkbox is removed from the screen. On a debuggable
      // build it mirrors the stored debug flag.
      if (AppUtils.isDebuggableBuild(SettingsActivity.this)) {
        debugPref.setChecked(ScoutPreferences.isDebug(SettingsActivity.this));
      } else {
        getPreferenceScreen().removePreference(debugPref);
      }
    }
    
    // Set Notification Mode Preference according to the mode
    CheckBoxPreference notificationPreference =
    	      (CheckBoxPreference) getPreferenceScreen().findPreference("notifyMe");
    if (notificationPreference != null) {
      // The checkbox mirrors whether the stored notification mode is browsable. This happens
      // before the listener is registered below, so any write it causes is not reported to
      // onSharedPreferenceChanged.
      notificationPreference.setChecked(ScoutPreferences.getNotificationMode(this).isBrowsable());
    }

    // Set up a listener whenever a key changes
    PreferenceManager.getDefaultSharedPreferences(this)
        .registerOnSharedPreferenceChangeListener(this);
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
    if (key.equals("notification_options")) {
      startActivity(new Intent(this, InstantSettingsActivity.class));
      return true;
    }
    else if (key.equals("terms_privacy_legal")) {
      startActivity(new Intent(this, PrivacyLegalSettings.class));
      return true;
    }
    else if (key.equals("help")) {
      EasyTracker.getTracker().sendEvent("Application", "Help", "", 1l);

      WebViewActivity.launch(
          this, "http://support.google.com/fieldtrip", preference.getTitle().toString());

      return true;
    } else if (key.equals("reset_account")) {
      showResetDialog(this);
      return true;
    } else if (key.equals("email_account")) {
      // Unlike reset_account, which asks for confirmation through showResetDialog, tapping the
      // account row resets at once. This screen then finishes, leaving the welcome screen that
      // resetAccount started.
      resetAccount(this);
      finish();
      return true;
    } else if (key.equals("notification_categories")) {
      startActivity(new Intent(this, CategorySettingsActivity.class));
      return true;
    } else {
      return super.onPreferenceTreeClick(preferenceScreen, preference);
    }
  }

  @Override
  public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    // Only sets a flag and logs the new value. The server sync waits for onStop, so several
    // toggles in one visit lead to a single send.
    if (key.equals("emailOptIn")) {
      ScoutPreferences.setEmailOptInChanged(this, true);

      // Tracking EmailOptInChange
      EasyTracker.getTracker().sendEvent(
          "Application",
          "Change EmailOptIn Prefs",
          String.valueOf(ScoutPreferences.getEmailOptIn(this)),
          1l);
    } else if (key.equals("notifyMe")) {
    	// Checked maps to NORMAL and unchecked to DISABLED. The false default applies only if the
    	// key is missing.
    	ExploreMode notificationMode = sharedPreferences.getBoolean(key, false)
          ? ExploreMode.NORMAL
          : ExploreMode.DISABLED;
      ScoutPreferences.setNotificationMode(this, notificationMode);
      
      // Notify Mode is changed
      Intent notificationIntent = new Intent();
      notificationIntent.setAction("com.google.android.apps.scout.MODE_CHANGED");
      sendBroadcast(notificationIntent);
      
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
    // If the user has changed EmailOptIn Preferences, sync.
    if (ScoutPreferences.isEmailOptInChanged(this)) {
      // The flag was set by the emailOptIn branch of onSharedPreferenceChanged.
      syncSubscriptions(this);
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Pairs with the registration in onCreate, so changes are still handled while this activity is
    // stopped but not yet destroyed.
    PreferenceManager.getDefaultSharedPreferences(this)
        .unregisterOnSharedPreferenceChangeListener(this);
  }
}
