/*
 * Confirm handler for the reset dialog: it clears the stored email opt-in, then calls
 * SettingsActivity.deleteAccount with the same activity. The button index is not checked.
 */
package com.google.android.apps.scout.settings;

import android.app.Activity;
import android.content.DialogInterface;

import com.google.android.apps.scout.util.ScoutPreferences;

final class ResetConfirmListener implements DialogInterface.OnClickListener {
    final Activity activity;

    ResetConfirmListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ScoutPreferences.clearEmailOptIn(activity);
        SettingsActivity.deleteAccount(activity);
    }
}
