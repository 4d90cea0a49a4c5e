package com.google.android.apps.scout.content;

import appresources.FeedCategory;

import java.util.HashMap;

/**
 * Maps feed ids to the string resources of their localized names.
 */
final class FeedCategoryMap extends HashMap<String, Integer> {
  /**
   * Keys are the feed ids that Feed.localizeName looks up, and values are string resource ids.
   * Feeds not listed here keep their given name.
   */
  FeedCategoryMap() {
    super();
    put("architecture", FeedCategory.architecture);
    put("art", FeedCategory.art);
    put("poi", FeedCategory.poi);
    put("review", FeedCategory.review);
    put("games", FeedCategory.games);
    put("history", FeedCategory.history);
    put("lifestyle", FeedCategory.lifestyle);
    put("offer", FeedCategory.offer);
    put("outdoors", FeedCategory.outdoors);
  }
}
