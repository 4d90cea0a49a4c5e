package com.google.android.apps.scout.util;

import android.webkit.WebView;
import android.webkit.WebViewClient;

final class PageFinishedClient extends WebViewClient {
  final LoadPageRunnable loadRunnable;

  PageFinishedClient(LoadPageRunnable multimediaPage) {
    this.loadRunnable = multimediaPage;
  }

  @Override
  public void onPageFinished(WebView webView, String url) {
    super.onPageFinished(webView, url);
    loadRunnable.latch.countDown();
  }
}
