/*
 * Carries the parameters of one notification query: search center, radius, filter, result limit,
 * minimum count, paging cursor and an auto-expand flag. The object is built with chained setters
 * that each return this. Only setLimit and setMinCount validate their input, rejecting zero or
 * negative values with the IllegalArgumentException thrown by Preconditions.checkArgument. The
 * other setters accept any value, including null for the filter and the cursor.
 */
package com.google.android.apps.scout.content;

import com.google.common.base.Preconditions;
import com.google.common.base.MoreObjects;

/**
 * Parameters for querying for notifications.
 */
public final class NotificationQuery {
  /**
   * Every field keeps its Java default until set. limit and minCount read 0 until their setters
   * run, even though those setters pass a positive-value condition to Preconditions.checkArgument.
   */
  private double centerLat;
  private double centerLng;
  private double radius;
  private QueryFilter queryFilter;
  private int limit;
  private int minCount;
  private String cursor;
  private boolean autoExpandSearch;

  public NotificationQuery() {}

  public double getCenterLat() {
    return centerLat;
  }

  public NotificationQuery setCursor(String cursor) {
    this.cursor = cursor;
    return this;
  }

  public NotificationQuery setAutoExpandSearch(boolean autoExpandSearch) {
    this.autoExpandSearch = autoExpandSearch;
    return this;
  }

  public NotificationQuery setCenterLat(double centerLat) {
    this.centerLat = centerLat;
    return this;
  }

  public NotificationQuery setLimit(int limit) {
    // setLimit(0) throws before the assignment, so a rejected call leaves the previous limit in
    // place; setMinCount behaves the same way.
    Preconditions.checkArgument(limit > 0);
    this.limit = limit;
    return this;
  }

  public NotificationQuery setQueryFilter(QueryFilter queryFilter) {
    this.queryFilter = queryFilter;
    return this;
  }

  public double getCenterLng() {
    return centerLng;
  }

  public NotificationQuery setCenterLng(double centerLng) {
    this.centerLng = centerLng;
    return this;
  }

  public NotificationQuery setMinCount(int minCount) {
    Preconditions.checkArgument(minCount > 0);
    this.minCount = minCount;
    return this;
  }

  public double getRadius() {
    return radius;
  }

  /**
   * No range check is made here, so a negative radius or NaN is stored as given.
   */
  public NotificationQuery setRadius(double radius) {
    this.radius = radius;
    return this;
  }

  public QueryFilter getQueryFilter() {
    return queryFilter;
  }

  public int getLimit() {
    return limit;
  }

  public int getMinCount() {
    return minCount;
  }

  public String getCursor() {
    return cursor;
  }

  public boolean isAutoExpandSearch() {
    return autoExpandSearch;
  }

  @Override
  public String toString() {
    // Guava's toStringHelper renders the object as NotificationQuery{centerLat=..., ...} and
    // prints null fields as null.
    return MoreObjects.toStringHelper(this)
        .add("centerLat", centerLat)
        .add("centerLng", centerLng)
        .add("radius", radius)
        .add("queryFilter", queryFilter)
        .add("limit", limit)
        .add("minCount", minCount)
        .add("cursor", cursor)
        .add("autoExpandSearch", autoExpandSearch)
        .toString();
  }
}
