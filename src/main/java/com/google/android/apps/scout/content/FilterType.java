package com.google.android.apps.scout.content;

/**
 * A list of query filter types.
 */
public enum FilterType {
  /**
   * Used with QueryFilter.filterValue, which stays null when a filter is built from the type
   * alone.
   */
  RECOMMENDED, SAVED, RECENT, CATEGORY, PUBLISHER, ID
}
