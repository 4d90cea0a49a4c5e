/*
 * Cancel handler for the reset dialog; its only action is the same n_2 call used on reset success
 * and failure, here with the ResetCancel string and a value of 1.
 */
package com.google.android.apps.scout.settings;

import android.content.DialogInterface;

import com.google.analytics.tracking.android.n_2;

final class ResetCancelListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        n_2.b().a("Application",
                                                     "ResetCancel",
                                                     "",
                                                     Long.valueOf(1));
    }
}
