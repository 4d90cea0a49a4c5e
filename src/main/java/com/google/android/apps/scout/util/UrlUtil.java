/*
 * Stateless string work on card data: regexes rewrite or read image urls and video links, a uri
 * path gives a card id, and HTML becomes plain text that is cut to a snippet or split into
 * speech-sized chunks.
 */
package com.google.android.apps.scout.util;

import android.net.Uri;
import android.speech.tts.TextToSpeech;
import android.text.Html;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helpers for the URLs and HTML of cards: image size suffixes, YouTube ids, card ids of card links,
 * and plain-text forms of descriptions.
 */
public final class UrlUtil {
  /** An image-service size suffix at the end of a URL, e.g. "=s64" or "=w540-h255". */
  private static final Pattern SIZE_SUFFIX = Pattern.compile("=[swh]\\d+(-[a-z]\\d*)*$");

  /** The published-date footer a description may carry, as buildHtml writes it. */
  private static final Pattern PUBLISHED_FOOTER = Pattern.compile(
      "<p class=\"publishedDate\">.*?</p>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

  /** The video id of youtube.com/watch?v=ID, youtu.be/ID and youtube.com/embed/ID links. */
  private static final Pattern YOUTUBE_ID = Pattern.compile(
      "(?:[?&]v=|youtu\\.be/|/embed/|/v/)([A-Za-z0-9_-]+)");

  private UrlUtil() {}

  public static String stripSizeSuffix(String url) {
    // Only a suffix at the very end is removed: "a/b=w540-h255" becomes "a/b", while "a=s64/b"
    // stays as it is.
    return url == null ? null : SIZE_SUFFIX.matcher(url).replaceFirst("");
  }

  public static String withSizeSuffix(String url, int size) {
    // An old suffix is replaced, not stacked: "a=s64" with 128 gives "a=s128".
    return url == null ? null : stripSizeSuffix(url) + "=s" + size;
  }

  public static String buildSizedImageUrl(String url, int width, int height) {
    return url == null ? null : stripSizeSuffix(url) + "=w" + width + "-h" + height;
  }

  public static String getYoutubeId(String url) {
    if (url == null) {
      return null;
    }
    Matcher matcher = YOUTUBE_ID.matcher(url);
    // The first match wins, and the id stops at the first character that is not a letter, digit,
    // "_" or "-", e.g. "youtu.be/ab_1?t=5" gives "ab_1".
    return matcher.find() ? matcher.group(1) : null;
  }

  public static String stripPublishedFooter(String html) {
    return html == null ? null : PUBLISHED_FOOTER.matcher(html).replaceAll("");
  }

  /** The card id of a card link made from ScoutPreferences.getCardUrlFormat(). */
  public static String getSegmentId(Uri data) {
    if (data == null) {
      return null;
    }
    List<String> segments = data.getPathSegments();
    // The second path segment, so "/x/abc" gives "abc".
    return segments.size() > 1 ? segments.get(1) : null;
  }

  /** Plain text of the HTML, cut at a word boundary to at most maxChars with "..." appended. */
  public static String getSnippet(String html, int maxChars) {
    String text = toPlainText(html);
    if (text.length() <= maxChars) {
      return text;
    }
    int end = text.lastIndexOf(' ', maxChars);
    // The search for a space goes back from maxChars. E.g. "aaa bbbbbb" with maxChars 6 finds the
    // space at 3 and gives "aaa...". With no space after index 0 the cut falls at maxChars, inside
    // a word.
    return text.substring(0, end > 0 ? end : maxChars).trim() + "...";
  }

  /**
   * Plain text of the HTML in pieces short enough for one text-to-speech utterance each, split
   * after sentences where possible.
   */
  public static List<String> splitIntoChunks(String html) {
    int max = TextToSpeech.getMaxSpeechInputLength();
    List<String> chunks = new ArrayList<String>();
    StringBuilder chunk = new StringBuilder();
    // The lookbehind splits after ".", "!" or "?" plus white space and keeps the mark with its
    // sentence. E.g. with max 10, "Hi. Goodbye now." gives "Hi.", then "Goodbye no", then "w.".
    for (String sentence : toPlainText(html).split("(?<=[.!?])\\s+")) {
      if (chunk.length() > 0 && chunk.length() + 1 + sentence.length() > max) {
        chunks.add(chunk.toString());
        chunk.setLength(0);
      }
      // A sentence over max is cut into max-sized pieces without regard to words; the check above
      // has already flushed the chunk, so the rest starts a new one.
      while (sentence.length() > max) {
        chunks.add(sentence.substring(0, max));
        sentence = sentence.substring(max);
      }
      if (chunk.length() > 0) {
        chunk.append(' ');
      }
      chunk.append(sentence);
    }
    if (chunk.length() > 0) {
      chunks.add(chunk.toString());
    }
    return chunks;
  }

  private static String toPlainText(String html) {
    return Html.fromHtml(html).toString().replaceAll("\\s+", " ").trim();
  }
}
