/*
 * Fills a HashMap at construction with nine feed ids, each mapped to the string resource of its
 * localized name. Feed keeps one shared instance for localizeName, and any id not listed maps to
 * null.
 */
package com.google.android.apps.scout.content;

import com.nianticproject.scout.R;

import java.util.HashMap;

/**
 * Maps feed ids to the string resources of their localized names.
 */
final class FeedCategoryMap extends HashMap<String, Integer> {
  FeedCategoryMap() {
    super();
    put("architecture", R.string.architecture);
    put("art", R.string.art);
    put("poi", R.string.poi);
    put("review", R.string.review);
    put("games", R.string.games);
    put("history", R.string.history);
    put("lifestyle", R.string.lifestyle);
    put("offer", R.string.offer);
    put("outdoors", R.string.outdoors);
  }
}
