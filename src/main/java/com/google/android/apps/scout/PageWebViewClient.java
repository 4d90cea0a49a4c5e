/*
 * Decides for each link whether the WebView loads it itself or another app opens it through an
 * ACTION_VIEW intent.
 */
package com.google.android.apps.scout;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps web links inside the page screen; other links (mail, phone, market) go to the app that
 * handles them.
 */
final class PageWebViewClient extends WebViewClient {
  final WebViewActivity activity;

  PageWebViewClient(WebViewActivity activity) {
    this.activity = activity;
  }

  @Override
  public boolean shouldOverrideUrlLoading(WebView view, String url) {
    Uri uri = Uri.parse(url);
    // Returning false lets the WebView load http and https links as usual.
    if ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) {
      return false;
    }
    try {
      activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    } catch (ActivityNotFoundException e) {
      DebugLog.warnWithThrowable("Could not open url " + url, e);
    }
    return true;
  }
}
