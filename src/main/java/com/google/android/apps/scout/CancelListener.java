package com.google.android.apps.scout;

import android.content.DialogInterface;

/**
 * Checks for Google Play services again when the dialog is cancelled.
 */
final class CancelListener implements DialogInterface.OnCancelListener {
    final MainActivity activity;

    CancelListener(MainActivity mainActivity) {
        activity = mainActivity;
    }

    @Override
    public void onCancel(DialogInterface unused) {
        // Cancelling reruns the Play services check, so the dialog may be shown again.
        activity.checkPlayServices();
    }
}
