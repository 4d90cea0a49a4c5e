/*
 * Picks nearest-first or highest-rank-first ordering; carries no other data.
 */
package com.google.android.apps.scout;

/**
 * Order of the nearby list.
 */
public enum SortOrder {
  BY_DISTANCE_ASCENDING,
  BY_RANK_DESCENDING
}
