/*
 * Turns the ID value of a ContentValues row into a SQL literal. A missing ID becomes the bare
 * keyword null; any other id is quoted and escaped by DatabaseUtils.sqlEscapeString, so O'Neil
 * becomes 'O''Neil'.
 */
package com.google.android.apps.scout.content;

import android.content.ContentValues;
import android.database.DatabaseUtils;

import com.google.common.base.Function;

/**
 * Formats a notification's content id for a SQL query.
 */
final class ContentIdFormatter implements Function<ContentValues, String> {
  final ProviderUtils providerUtils;

  ContentIdFormatter(ProviderUtils providerUtils) {
    this.providerUtils = providerUtils;
  }

  @Override
  public String apply(ContentValues values) {
    String id = values.getAsString("ID");
    return (id == null) ? "null" : DatabaseUtils.sqlEscapeString(id);
  }
}
