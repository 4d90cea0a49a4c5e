/*
 * Counts down the owning LoadPageRunnable's latch when the web view reports a finished page, after
 * the default WebViewClient handling.
 */
package com.google.android.apps.scout.util;

import android.webkit.WebView;
import android.webkit.WebViewClient;

final class PageFinishedClient extends WebViewClient {
  final LoadPageRunnable loadRunnable;

  PageFinishedClient(LoadPageRunnable loadRunnable) {
    this.loadRunnable = loadRunnable;
  }

  @Override
  public void onPageFinished(WebView webView, String url) {
    super.onPageFinished(webView, url);
    loadRunnable.latch.countDown();
  }
}
