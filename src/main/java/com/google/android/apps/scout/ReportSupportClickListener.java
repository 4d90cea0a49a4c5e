/*
 * View click listener that has the report dialog open a fixed support help address each time the
 * view is tapped.
 */
package com.google.android.apps.scout;

import android.view.View;

final class ReportSupportClickListener
    implements View.OnClickListener {

  final ReportDialog dialog;

  ReportSupportClickListener(ReportDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public void onClick(View v) {
    dialog.openUrl("http://support.example/help");
  }

}
