/*
 * Upserts a notification through providerUtils on an AsyncTask background thread. The optional
 * callback then runs on that same background thread rather than the UI thread. It runs only after
 * upsertNotification returns, so if that call throws the callback is skipped.
 */
package com.google.android.apps.scout.content;

import android.os.AsyncTask;

/**
 * Saves a notification to the database. Asynchronous, returns nothing.
 */
final class SaveNotificationTask extends AsyncTask<Void, Void, Void> {
  final ProviderUtils providerUtils;
  final Notification notification;
  final Runnable callback;

  SaveNotificationTask(ProviderUtils providerUtils, Notification notification,
                       Runnable callback) {
    this.providerUtils = providerUtils;
    this.notification = notification;
    this.callback = callback;
  }

  protected Void saveInBackground(Void... params) {
    providerUtils.upsertNotification(notification);
    if (callback != null) {
      callback.run();
    }
    return null;
  }

  @Override()
  protected Void doInBackground(Void... params) {
    return saveInBackground(params);
  }
}
