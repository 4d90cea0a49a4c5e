/*
 * Writes one prepared row into the interactions table on an AsyncTask background thread.
 * doInBackground forwards to insertInteraction, which gets the writable database through
 * providerUtils.provider and passes the values to SQLiteDatabase.insert. The row id that insert
 * returns is ignored.
 */
package com.google.android.apps.scout.content;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

/**
 * Inserts an interaction into the database. Asynchronous, returns nothing.
 */
final class InsertInteractionTask extends AsyncTask<Void, Void, Void> {
  final ProviderUtils providerUtils;
  final ContentValues values;

  InsertInteractionTask(ProviderUtils providerUtils, ContentValues values) {
    this.providerUtils = providerUtils;
    this.values = values;
  }

  protected Void insertInteraction(Void... params) {
    SQLiteDatabase db = providerUtils.provider.getWritableDatabase();
    db.insert("interactions", null, values);

    return null;
  }

  @Override()
  protected Void doInBackground(Void... params) {
    return insertInteraction(params);
  }
}
