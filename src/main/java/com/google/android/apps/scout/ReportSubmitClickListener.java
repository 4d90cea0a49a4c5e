/*
 * Dialog button listener that submits a problem report for one notification. It uses a reason code
 * and comment fixed when the listener is built, ignoring which button fired.
 */
package com.google.android.apps.scout;

import android.content.DialogInterface;

import com.google.android.apps.scout.content.Notification;
import com.google.android.apps.scout.content.ProviderUtils;

final class ReportSubmitClickListener
    implements DialogInterface.OnClickListener {

  final ReportDialog dialog;

  final Notification notification;
  final int reasonCode;
  final String comment;
  final ProviderUtils providerUtils;

  ReportSubmitClickListener(ReportDialog dialog,
                            Notification notification,
                            int reasonCode,
                            String comment,
                            ProviderUtils providerUtils) {
    this.dialog = dialog;
    this.notification = notification;
    this.reasonCode = reasonCode;
    this.comment = comment;
    this.providerUtils = providerUtils;
  }

  @Override
  public void onClick(DialogInterface dialogInterface, int which) {
    // The notification object is changed in place before the asynchronous save, so the save
    // carries the reason and comment.
    notification.setProblemId(reasonCode);
    notification.setProblemText(comment);
    providerUtils.saveNotificationAsync(
        notification, null);

    // After the save is started, the tracking call and the dialog's own report log both receive
    // the same reason code and comment.
    com.google.analytics.tracking.android.n_2.b().a("Application", "Report sent", "", Long.valueOf(1L));
    dialog.logProblemReport(reasonCode, comment);
  }
}
