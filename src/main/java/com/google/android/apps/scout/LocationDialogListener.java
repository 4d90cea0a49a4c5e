/*
 * Dialog click handler that starts navigation to the stored location from the fragment's activity.
 * It passes whether the first list item was the one chosen.
 */
package com.google.android.apps.scout;

import android.content.DialogInterface;
import android.location.Location;

import com.google.android.apps.scout.util.AppUtils;

final class LocationDialogListener implements DialogInterface.OnClickListener {

  final CardFragment fragment;
  final Location location;

  LocationDialogListener(CardFragment fragment, Location location) {
    this.fragment = fragment;
    this.location = location;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    // The first item in the dialog's list selects the flag.
    AppUtils.launchNavigation(fragment.activity, location,
        which == 0);
  }
}
