package com.google.android.apps.scout.content;

/**
 * The result from attempting to update notifications for a cell.
 */
public enum UpdateResult {
  /**
   * CellUpdateTask sets no flag for NOT_NEEDED; each of the other values sets one flag.
   */
  NOT_NEEDED,
  UPDATED,
  UPDATED_NO_CHANGES,
  UPDATE_FAILED
}
