/*
 * Typed reads of ContentValues entries, either as boxed values that may be null or as primitives
 * that fall back to a caller's default, each a thin pass-through to the ContentValues getters.
 */
package com.google.android.apps.scout.util;

import android.content.ContentValues;

/**
 * Reads typed values from {@link ContentValues}, whose values from a database row are strings or
 * null. A null or unreadable value reads as null, or as the given default.
 */
public final class ContentValuesHelper {

  private ContentValuesHelper() {
  }

  public static Integer getInteger(ContentValues values, String key) {
    return values.getAsInteger(key);
  }

  /**
   * A missing key, a null value and a string that does not parse all come back null from
   * getAsInteger and so give the default: "42" reads as 42, "abc" as defaultValue.
   */
  public static int getInteger(ContentValues values, String key, int defaultValue) {
    Integer value = values.getAsInteger(key);
    return value == null ? defaultValue : value;
  }

  public static Long getLong(ContentValues values, String key) {
    return values.getAsLong(key);
  }

  /**
   * Same fallback as the int form, so a missing key gives defaultValue.
   */
  public static long getLong(ContentValues values, String key, long defaultValue) {
    Long value = values.getAsLong(key);
    return value == null ? defaultValue : value;
  }

  public static Double getDouble(ContentValues values, String key) {
    return values.getAsDouble(key);
  }

  public static String getString(ContentValues values, String key) {
    return values.getAsString(key);
  }
}
