/*
 * Dialog button listener for cancelling a report. It ignores which dialog and button fired and
 * makes one call, passing "Application", "Report cancelled", an empty string and the value 1.
 */
package com.google.android.apps.scout;

import android.content.DialogInterface;

final class ReportCancelClickListener
    implements DialogInterface.OnClickListener {

  final ReportDialog dialog;

  ReportCancelClickListener(ReportDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public void onClick(DialogInterface dialogInterface, int which) {
    com.google.analytics.tracking.android.n_2.b().a("Application", "Report cancelled", "", Long.valueOf(1L));
  }
}
