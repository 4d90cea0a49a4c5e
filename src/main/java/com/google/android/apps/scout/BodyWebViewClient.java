/*
 * Sends every url the card's web view tries to load to an ACTION_VIEW intent, started from the
 * fragment's activity. If no app can handle it, the exception is logged.
 */
package com.google.android.apps.scout;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Opens links of the card body in the browser instead of inside the card.
 */
final class BodyWebViewClient extends WebViewClient {
  final CardFragment fragment;

  BodyWebViewClient(CardFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public boolean shouldOverrideUrlLoading(WebView view, String url) {
    try {
      fragment.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    } catch (ActivityNotFoundException e) {
      DebugLog.warnWithThrowable("Could not display url in web browser.", e);
    }
    // Returns true even when no app could open the url, so the web view never loads the page
    // itself.
    return true;
  }
}
