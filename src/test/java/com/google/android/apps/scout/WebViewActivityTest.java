/*
 * Checks that WebViewActivity.launch starts an intent from which the activity loads the given URL
 * and shows the given title in its action bar. It also checks that an html extra takes precedence
 * over the url and is loaded as a data URL.
 */
package com.google.android.apps.scout;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.nianticproject.scout.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

  @Test
  public void launchOpensTheGivenPageUnderItsTitle() {
    Activity from = Robolectric.buildActivity(Activity.class).setup().get();
    WebViewActivity.launch(from, "http://help.example/guide", "Help");
    // Robolectric only records the started intent, so the test builds the activity from it by
    // hand.
    Intent started = shadowOf(from).getNextStartedActivity();

    WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, started).setup().get();

    WebView webView = (WebView) page.findViewById(R.id.web_view);
    assertEquals("http://help.example/guide", shadowOf(webView).getLastLoadedUrl());
    assertEquals("Help", page.getSupportActionBar().getTitle());
  }

  @Test
  public void htmlExtraIsShownInsteadOfTheUrl() {
    Intent intent = new Intent(Intent.ACTION_MAIN)
        .setClass(org.robolectric.RuntimeEnvironment.getApplication(), WebViewActivity.class)
        .putExtra("url", "http://help.example/guide")
        .putExtra("html", "<b>#1 100%</b>");

    WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();

    WebView webView = (WebView) page.findViewById(R.id.web_view);
    // The html is percent-encoded into the data URL: < becomes %3C, # becomes %23, a space %20, %
    // %25 and / %2F, so # and % in the content are not read as a fragment or an escape.
    assertEquals("data:text/html;charset=utf-8,%3Cb%3E%231%20100%25%3C%2Fb%3E",
        shadowOf(webView).getLastLoadedUrl());
  }
}
