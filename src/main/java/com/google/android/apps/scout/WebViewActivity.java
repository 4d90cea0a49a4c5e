/*
 * Opens a page in a WebView, with an up button that finishes the activity. launch passes a title
 * and a URL as extras. onCreate instead loads an "html" extra as a data URL when one is present,
 * and launch never sets that extra.
 */
package com.google.android.apps.scout;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.webkit.WebView;

import com.nianticproject.scout.R;

/**
 * Activity for rendering URLs or literal HTML content.
 */
public class WebViewActivity extends ActionBarActivity {
  /**
   * Launches a web page in a new activity.
   */
  public static void launch(Context context, String url, String title) {
    Intent launch = new Intent(Intent.ACTION_MAIN)
        .setClass(context, WebViewActivity.class)
        .putExtra("title", title)
        .putExtra("url", url);
    context.startActivity(launch);
  }

  /**
   * Prepares the action bar.
   */
  private void setupActionBar() {
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setDisplayHomeAsUpEnabled(true);
      actionBar.setHomeButtonEnabled(true);
      actionBar.setDisplayShowTitleEnabled(true);
      // Without a title extra, the action bar keeps its default title.
      String title = getIntent().getStringExtra("title");
      if (title != null) {
        actionBar.setTitle(title);
        setTitle(title);
      }
    } else {
      DebugLog.warnWithTag("webview", "Action bar not available.");
    }
  }

  @Override
  public boolean onSupportNavigateUp() {
    DebugLog.debugWithTag("webview", "onSupportNavigateUp");
    // Up closes this activity rather than navigating to a parent.
    finish();
    return true;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    DebugLog.debugWithTag("webview", "onCreate");
    super.onCreate(savedInstanceState);
    setContentView(R.layout.web_view);

    setupActionBar();

    String html = getIntent().getStringExtra("html");
    String url = getIntent().getStringExtra("url");
    WebView webView = (WebView) findViewById(R.id.web_view);
    webView.setWebViewClient(new PageWebViewClient(this));
    webView.getSettings().setJavaScriptEnabled(true);
    if (html != null) {
      // Uri.encode percent-encodes the markup so characters such as # and % are not read as URL
      // syntax; HTML wins over a URL when both extras are set.
      String dataUrl = "data:text/html;charset=utf-8," +
          Uri.encode(html);
      webView.loadUrl(dataUrl);
    } else {
      webView.loadUrl(url);
    }
  }
}
