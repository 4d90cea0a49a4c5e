package com.google.android.apps.scout.content;

/**
 * Interface for objects that can execute {@link NotificationQuery}.
 */
public interface QueryExecutor {
  /**
   * Executes the query.
   *
   * @param queryParams The query parameters.
   * @return The query result.
   */
  QueryResult query(NotificationQuery queryParams);
}
