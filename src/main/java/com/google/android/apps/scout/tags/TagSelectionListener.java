/*
 * Receives the whole new set each time, not just the tags added or removed.
 */
package com.google.android.apps.scout.tags;

import java.util.Set;

/**
 * Told when the set of selected tags (feed ids) changes.
 */
public interface TagSelectionListener {
  void onTagsChanged(Set<String> tags);
}
