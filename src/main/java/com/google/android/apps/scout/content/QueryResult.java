package com.google.android.apps.scout.content;

import java.util.ArrayList;
import java.util.List;

/**
 * The query result for {@link QueryExecutor#query} method.
 */
public final class QueryResult {
  /**
   * The list of notifications that were in the result.
   */
  public List<Notification> notifications;

  /**
   * The radius the server searched.
   */
  public double radius;

  /**
   * The query cursor.
   */
  public String cursor;

  /**
   * Starts with an empty list, so callers can iterate without a null check.
   */
  public QueryResult() {
    notifications = new ArrayList<>();
  }

  /**
   * The list is kept by reference, so later changes to it show up in this result.
   */
  public QueryResult(List<Notification> notifications, double radius, String cursor) {
    this.notifications = notifications;
    this.radius = radius;
    this.cursor = cursor;
  }
}
