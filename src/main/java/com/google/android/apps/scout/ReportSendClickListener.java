/*
 * Dialog button listener that sends a report. On click it reads the current text of the details
 * field and passes it with the code 1024 to the dialog's reportNotification.
 */
package com.google.android.apps.scout;

import android.content.DialogInterface;
import android.widget.EditText;

final class ReportSendClickListener
    implements DialogInterface.OnClickListener {

  final ReportDialog dialog;
  final EditText detailstext;

  ReportSendClickListener(ReportDialog dialog, EditText detailstext) {
    this.dialog = dialog;
    this.detailstext = detailstext;
  }

  @Override
  public void onClick(DialogInterface dialogInterface, int which) {
    dialog.reportNotification(1024, detailstext.getText().toString());
  }
}
