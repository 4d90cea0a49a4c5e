/*
 * Dialog button handler that finishes the Welcome activity it was built with, whatever button
 * index it receives.
 */
package com.google.android.apps.scout;

import android.content.DialogInterface;

/**
 * Leaves the welcome screens.
 */
final class ExitPositiveListener implements DialogInterface.OnClickListener {
  final Welcome welcome;

  ExitPositiveListener(Welcome welcome) {
    this.welcome = welcome;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    welcome.finish();
  }
}
