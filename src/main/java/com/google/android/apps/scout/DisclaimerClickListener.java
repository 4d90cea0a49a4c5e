/*
 * Accept handler for the Welcome screen; every decision and action is delegated back to that
 * activity.
 */
package com.google.android.apps.scout;

import android.view.View;

import com.google.android.apps.scout.util.ScoutPreferences;

/**
 * Accepting the disclaimer syncs with the chosen account, or first asks for one.
 */
final class DisclaimerClickListener implements View.OnClickListener {
  final Welcome welcome;

  DisclaimerClickListener(Welcome welcome) {
    this.welcome = welcome;
  }

  @Override
  public void onClick(View view) {
    // With an account already chosen, the account stored in preferences is synced at once;
    // otherwise chooseAccount runs and no sync is started here.
    if (welcome.hasAccount()) {
      welcome.startInitialSync(ScoutPreferences.getSelectedAccount(welcome));
    } else {
      welcome.chooseAccount();
    }
  }
}
