/*
 * Checks what UrlUtil's image-size, YouTube-id, card-id and HTML text helpers and ShareUtil's
 * per-app share intents are expected to return. Most tests call the helpers directly on literal
 * inputs and compare the results. The share test instead collects the intents ShareUtil hands to
 * its listener, in the order of the shareTo calls, and inspects them afterwards.
 */
package com.google.android.apps.scout.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.speech.tts.TextToSpeech;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the card detail rests on: URL and text helpers, and the share text per app. */
@RunWith(RobolectricTestRunner.class)
public class CardRulesTest {

  @Test
  public void imageUrlsGetAndLoseTheirSizeSuffix() {
    // A size suffix is the '=' part at the end of the URL. Stripping '=s64' leaves the bare URL,
    // and a URL without a suffix comes back unchanged.
    assertEquals("http://img.example/a", UrlUtil.stripSizeSuffix("http://img.example/a=s64"));
    assertEquals("http://img.example/a", UrlUtil.stripSizeSuffix("http://img.example/a"));
    // withSizeSuffix replaces the existing '=s64' with '=s540' instead of appending a second
    // suffix.
    assertEquals("http://img.example/a=s540", UrlUtil.withSizeSuffix("http://img.example/a=s64", 540));
    // An existing width-height suffix is swapped for the requested one, so w10-h10 becomes
    // w540-h255.
    assertEquals("http://img.example/a=w540-h255",
        UrlUtil.buildSizedImageUrl("http://img.example/a=w10-h10", 540, 255));
    // A null URL gives null rather than an exception.
    assertNull(UrlUtil.stripSizeSuffix(null));
  }

  @Test
  public void youtubeIdsAndCardIdsAreFoundInLinks() {
    // The id stops at '&', so t=3 is dropped, while '_' and '-' stay part of the id.
    assertEquals("abc_1-Z", UrlUtil.getYoutubeId("http://www.youtube.com/watch?v=abc_1-Z&t=3"));
    assertEquals("abc", UrlUtil.getYoutubeId("https://youtu.be/abc"));
    // The embed form is accepted too, and its query string is not part of the id.
    assertEquals("abc", UrlUtil.getYoutubeId("https://www.youtube.com/embed/abc?rel=0"));
    assertNull(UrlUtil.getYoutubeId("http://img.example/a.jpg"));
    // The link is built from the app's own card URL format, with 'c7' and an empty second
    // argument, so getSegmentId is tested on the shape of link the app produces.
    Uri link = Uri.parse(String.format(ScoutPreferences.getCardUrlFormat(), "c7", ""));
    assertEquals("c7", UrlUtil.getSegmentId(link));
    assertNull(UrlUtil.getSegmentId(null));
  }

  @Test
  public void descriptionsBecomePlainTextSnippetsAndChunks() {
    // Only the trailing paragraph with class publishedDate goes; the body markup stays.
    assertEquals("<p>Body</p>", UrlUtil.stripPublishedFooter(
        "<p>Body</p><p class=\"publishedDate\">Published Nov 14, 2023</p>"));
    // Tags are removed before the length check. The plain text 'A tower on the hill' is over 16
    // characters, and the expected snippet ends on a whole word followed by '...'.
    assertEquals("A tower on the...", UrlUtil.getSnippet("<p>A tower on <b>the</b> hill</p>", 16));
    // Text within the limit comes back with tags removed and no '...'.
    assertEquals("Short", UrlUtil.getSnippet("<p>Short</p>", 60));

    StringBuilder html = new StringBuilder("<p>");
    // The 500 sentences come to about 14,400 characters (10×27 + 90×28 + 400×29). That is far over
    // TextToSpeech's maximum input length, so the text must be split into several chunks.
    for (int i = 0; i < 500; i++) {
      html.append("Sentence number ").append(i).append(" is here. ");
    }
    List<String> chunks = UrlUtil.splitIntoChunks(html.append("</p>").toString());
    assertTrue(chunks.size() > 1);
    for (String chunk : chunks) {
      assertTrue(chunk.length() <= TextToSpeech.getMaxSpeechInputLength());
      // Every chunk ends at a sentence end with the trailing space and tags trimmed, so the
      // splitter cuts only between sentences.
      assertTrue(chunk.endsWith("is here."));
    }
  }

  @Test
  public void shareTextDependsOnTheChosenApp() {
    final List<Intent> sent = new ArrayList<Intent>();
    ShareUtil share = new ShareUtil(RuntimeEnvironment.getApplication());
    // getDescription returns the same URL as getCardUrl, so the expected mail body below does not
    // show which of the two it is built from.
    share.setListener(new ShareCallbacks() {
      @Override public void onBeforeShare() {}
      @Override public void onShare(Intent intent) { sent.add(intent); }
      @Override public ListView getListView() { return null; }
      @Override public String getCardUrl() { return "http://cards.example/c/c1/"; }
      @Override public String getTitle() { return "The clock tower"; }
      @Override public String getDescription() { return "http://cards.example/c/c1/"; }
    });
    // The Twitter target gets a one-line text of title, URL and handle with an empty subject,
    // while the mail target gets a prefixed subject and a longer body.
    share.shareTo(target("com.twitter.android"));
    share.shareTo(target("com.example.mail"));

    assertEquals("The clock tower - http://cards.example/c/c1/ @examplehandle",
        sent.get(0).getStringExtra(Intent.EXTRA_TEXT));
    assertEquals("", sent.get(0).getStringExtra(Intent.EXTRA_SUBJECT));
    assertEquals("Scout: The clock tower", sent.get(1).getStringExtra(Intent.EXTRA_SUBJECT));
    assertEquals("http://cards.example/c/c1/\n\nShared from Scout\n\nGet the app: http://share.example",
        sent.get(1).getStringExtra(Intent.EXTRA_TEXT));
    // The intent names the chosen package directly instead of leaving the choice to a chooser.
    assertEquals("com.example.mail", sent.get(1).getComponent().getPackageName());
  }

  /**
   * Builds only what shareTo reads from a ResolveInfo: an activity in the given package whose
   * class name is that package plus '.Share'.
   */
  private static ResolveInfo target(String packageName) {
    ResolveInfo info = new ResolveInfo();
    info.activityInfo = new ActivityInfo();
    info.activityInfo.packageName = packageName;
    info.activityInfo.name = packageName + ".Share";
    return info;
  }
}
