/*
 * Turns text that may hold HTML into one line of plain text, e.g. "<b>Hi</b>\n there" gives "Hi
 * there".
 */
package com.google.android.apps.scout.util;

import android.text.Html;

/**
 * Text helpers.
 */
public final class StringUtil {

  private StringUtil() {}

  /**
   * Plain text for speech: markup removed, and runs of white space (line breaks included) made one
   * space. Null gives "".
   */
  public static String cleanText(String in) {
    if (in == null) {
      return "";
    }
    return Html.fromHtml(in).toString().replaceAll("\\s+", " ").trim();
  }
}
