/*
 * Negative dialog button whose onClick does nothing; closing relies on the dialog dismissing
 * itself after a button press.
 */
package com.google.android.apps.scout;

import android.content.DialogInterface;

/**
 * Stays on the welcome screens.
 */
final class ExitNegativeListener implements DialogInterface.OnClickListener {
  final Welcome welcome;

  ExitNegativeListener(Welcome welcome) {
    this.welcome = welcome;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    // The dialog closes itself and the user stays on the welcome screens.
  }
}
