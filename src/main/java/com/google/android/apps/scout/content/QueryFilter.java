/*
 * Pairs a FilterType with an optional string value, and the one-argument constructor leaves
 * filterValue null. Both fields are public and mutable, and toString prints them through Guava's
 * toStringHelper.
 */
package com.google.android.apps.scout.content;

import com.google.common.base.MoreObjects;

/**
 * Query filter parameters.
 */
public final class QueryFilter {
  public FilterType filterType;
  public String filterValue;

  public QueryFilter(FilterType filterType) {
    this(filterType, null);
  }

  public QueryFilter(FilterType filterType, String filterValue) {
    this.filterType = filterType;
    this.filterValue = filterValue;
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this)
        .add("filterType", filterType)
        .add("filterValue", filterValue)
        .toString();
  }
}
