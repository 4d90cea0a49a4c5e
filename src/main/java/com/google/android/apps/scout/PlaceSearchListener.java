/*
 * Serves as the SearchView's text, suggestion and filter callback at once, with one
 * SimpleCursorAdapter behind the suggestion list. The adapter's filter calls runQuery for each
 * constraint, and the cursor it returns backs the list. A click or a submit reads the place id
 * from that cursor's row and hands it to a LocationTask. activity.searchView must be set before
 * any suggestion is picked.
 */
package com.google.android.apps.scout;

import android.app.SearchManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.widget.FilterQueryProvider;

/**
 * Place search in the toolbar: the typed text is looked up in the autocomplete provider (which
 * asks the server), and a picked suggestion moves the map to that place.
 */
final class PlaceSearchListener
    implements SearchView.OnQueryTextListener, SearchView.OnSuggestionListener,
    FilterQueryProvider {
  /**
   * The trimmed check aside, the typed text is appended URI-encoded, so "pizza place" queries
   * .../search_suggest_query/pizza%20place.
   */
  static final String SUGGEST_URI = "content://"
      + "com.google.android.apps.scout.autocomplete.AutoCompleteProvider/"
      + SearchManager.SUGGEST_URI_PATH_QUERY + "/";

  final MainActivity activity;
  final SimpleCursorAdapter adapter;

  PlaceSearchListener(MainActivity activity) {
    this.activity = activity;
    // Each row shows only the first text column; the cursor starts null and arrives through
    // filtering.
    adapter = new SimpleCursorAdapter(activity, android.R.layout.simple_list_item_1, null,
        new String[] {SearchManager.SUGGEST_COLUMN_TEXT_1}, new int[] {android.R.id.text1}, 0);
    adapter.setFilterQueryProvider(this);
  }

  /**
   * Runs on the filter's background thread; an empty search has no suggestions.
   */
  @Override
  public Cursor runQuery(CharSequence constraint) {
    if (constraint == null || TextUtils.getTrimmedLength(constraint) == 0) {
      // Whitespace-only text counts as empty; the empty cursor still carries the columns the
      // adapter and onSuggestionClick look up.
      return new MatrixCursor(new String[] {"_id", SearchManager.SUGGEST_COLUMN_TEXT_1,
          SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID});
    }
    return activity.getContentResolver().query(
        Uri.parse(SUGGEST_URI + Uri.encode(constraint.toString())), null, null, null, null);
  }

  @Override
  public boolean onSuggestionClick(int position) {
    Cursor cursor = adapter.getCursor();
    // A position past the cursor's rows is consumed without doing anything.
    if (cursor != null && cursor.moveToPosition(position)) {
      String placeId = cursor.getString(
          cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID));
      // false puts the chosen name in the box without submitting it, so onQueryTextSubmit does not
      // run again.
      activity.searchView.setQuery(cursor.getString(
          cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)), false);
      activity.searchView.clearFocus();
      new LocationTask(activity, placeId).execute();
    }
    // Always true, so the SearchView does not apply its own handling to the click.
    return true;
  }

  @Override
  public boolean onSuggestionSelect(int position) {
    // false leaves a highlighted suggestion to the SearchView's default handling.
    return false;
  }

  @Override
  public boolean onQueryTextSubmit(String query) {
    // Submitting picks the first suggestion, if there is one.
    return adapter.getCount() > 0 && onSuggestionClick(0);
  }

  @Override
  public boolean onQueryTextChange(String newText) {
    // false lets the SearchView handle the change itself.
    return false;
  }
}
