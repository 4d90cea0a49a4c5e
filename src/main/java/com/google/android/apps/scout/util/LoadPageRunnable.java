/*
 * Runs on ThumbnailCache's handler. It creates a web view, attaches a PageFinishedClient, starts
 * loading the task's HTML, then releases the latch that RenderTask waits on so that render
 * attempts can begin.
 */
package com.google.android.apps.scout.util;

import android.webkit.WebView;

import java.util.concurrent.CountDownLatch;

final class LoadPageRunnable implements Runnable {
  final RenderTask task;
  final CountDownLatch latch;

  LoadPageRunnable(RenderTask task, CountDownLatch latch) {
    this.task = task;
    this.latch = latch;
  }

  @Override
  public void run() {
    WebView webView = task.renderer.createWebView();
    webView.setWebViewClient(new PageFinishedClient(this));

    ThumbnailCache.loadHtml(webView, task.html);
    // at this point we cannot get at the loaded content because its being loaded concurrently
    // we simply return saving only the wait time
    latch.countDown();
  }
}
