/*
 * Lists four explore modes and maps a stored integer index to one of them.
 */
package com.google.android.apps.scout;

public enum ExploreMode {
  DISABLED,
  NORMAL,
  EXPLORE,
  PROMPT;
  
  public static ExploreMode fromIndex(final int index) {
    try {
      // Indices past the end clamp to the last value, so 7 gives PROMPT; a negative index throws
      // and falls back to NORMAL.
      return ExploreMode.values()[index >= ExploreMode.values().length ? ExploreMode.values().length - 1 : index];
    } catch (final IndexOutOfBoundsException indexOutOfBoundsException) {
      return NORMAL;
    }
  }
  
  public boolean isBrowsable() {
    return equals(NORMAL) || equals(EXPLORE);
  }
  
}
