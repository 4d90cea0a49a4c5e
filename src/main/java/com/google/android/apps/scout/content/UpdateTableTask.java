package com.google.android.apps.scout.content;

import android.content.ContentValues;
import android.os.AsyncTask;

/**
 * Applies an update with the given values in the background, then runs the callback if one is set.
 * Asynchronous, returns nothing.
 */
final class UpdateTableTask extends AsyncTask<Void, Void, Void> {
  final ProviderUtils providerUtils;
  final String id;
  final ContentValues values;
  final Runnable callback;

  UpdateTableTask(ProviderUtils providerUtils, String id, ContentValues values,
                  Runnable callback) {
    this.providerUtils = providerUtils;
    this.id = id;
    this.values = values;
    this.callback = callback;
  }

  protected Void updateInBackground(Void... params) {
    // The callback runs on the same background thread, and only after updateNotification returns.
    // Anything it does to the UI must be handed to the main thread.
    providerUtils.updateNotification(id, values);
    if (callback != null) {
      callback.run();
    }
    return null;
  }

  @Override()
  protected Void doInBackground(Void... params) {
    return updateInBackground(params);
  }
}
