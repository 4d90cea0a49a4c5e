/*
 * Plain int codes in place of an enum; the private constructor stops instances.
 */
package com.google.android.apps.scout.content;

/**
 * Status of the query of one S2 cell, held in {@link QueryState#status}.
 */
final class QueryStatus {
  static final int PENDING = 0;
  static final int UPDATED = 1;
  static final int UPDATED_NO_CHANGES = 2;
  static final int UPDATE_FAILED = 3;

  private QueryStatus() {
  }
}
