/*
 * Read-only content provider for search suggestions. A matched suggestion query URI passes its
 * typed text to the delegate created in onCreate. Each candidate becomes a cursor row holding a
 * running id, the place name as display text and the place id as intent data id. Insert, update
 * and delete always throw.
 */
package com.google.android.apps.scout.autocomplete;

import analytics.AutoCompleteSuggestion;
import analytics.CandidateProvider;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.google.android.apps.scout.DebugLog;

import java.util.List;

/**
 * A {@link ContentProvider} that serves autocomplete search suggestions.
 */
public class AutoCompleteProvider extends ContentProvider {

  /**
   * The bare suggestion path and the path with one trailing segment both map to code 1. Any other
   * URI makes getType and query throw.
   */
  private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
  static {
    uriMatcher.addURI(
        "com.google.android.apps.scout.autocomplete.AutoCompleteProvider",
        SearchManager.SUGGEST_URI_PATH_QUERY, 1);
    uriMatcher.addURI(
        "com.google.android.apps.scout.autocomplete.AutoCompleteProvider",
        SearchManager.SUGGEST_URI_PATH_QUERY + "/*", 1);
  }

  /**
   * Rows are filled by index, so this order must stay as id, display text, then intent data id.
   */
  private static final String[] columns =
      new String[] {"_id", SearchManager.SUGGEST_COLUMN_TEXT_1, SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID};

  private CandidateProvider delegate;

  @Override
  public int delete(Uri uri, String selection, String[] selectionArgs) {
    throw new UnsupportedOperationException();
  }

  @Override
  public String getType(Uri uri) {
    switch (uriMatcher.match(uri)) {
      case 1:
        return SearchManager.SUGGEST_MIME_TYPE;
      default:
        throw new IllegalArgumentException("Unknown URI " + uri);
    }
  }

  @Override
  public Uri insert(Uri uri, ContentValues values) {
    throw new UnsupportedOperationException();
  }

  @Override
  public boolean onCreate() {
    // query relies on the delegate, so it only works after onCreate has run.
    delegate = new AutoCompleteDelegateImpl(getContext());
    return true;
  }

  @Override
  public Cursor query(Uri uri, String[] projection, String selection,
                      String[] selectionArgs, String sortOrder) {
    switch (uriMatcher.match(uri)) {
      case 1:
        // The segment after the suggestion path is the typed query, lowercased before lookup; the
        // bare path is an empty query.
        return querySuggestions(uri.getPathSegments().size() > 1
            ? uri.getLastPathSegment().toLowerCase() : "");
      default:
        throw new IllegalArgumentException("Unknown URI " + uri);
    }
  }

  private Cursor querySuggestions(String query) {
    MatrixCursor matrixCursor = new MatrixCursor(columns);
    List<AutoCompleteSuggestion> candidates = delegate.getCandidates(query);
    // A null candidate list gives an empty cursor instead of an error.
    if (candidates != null) {
      // Row ids start at zero for each query, so three candidates get the ids 0, 1 and 2, stored
      // as strings.
      long rowId = 0;
      for (AutoCompleteSuggestion suggestion : candidates) {
        Object[] row = new Object[columns.length];
        row[0] = Long.toString(rowId++);
        row[1] = suggestion.placeName;
        row[2] = suggestion.placeId;
        matrixCursor.addRow(row);
        DebugLog.debugWithTag("autocomplete",
            "PLACEID = " + suggestion.placeId);
      }
    }
    return matrixCursor;
  }

  @Override
  public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
    throw new UnsupportedOperationException();
  }

}
