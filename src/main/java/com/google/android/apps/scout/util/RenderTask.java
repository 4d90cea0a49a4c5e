/*
 * Runs on a background thread to turn HTML into a cached bitmap. It posts a LoadPageRunnable to
 * the ThumbnailCache handler, waits for its latch, then makes up to five render attempts with
 * growing pauses. A bitmap is accepted if it is not uniform (when no bitmap is held yet) or
 * differs from the previously accepted one. It is then stored in the shared cache under the
 * description key and delivered on the handler. If every attempt fails, or rendering throws, the
 * renderer's web view and bitmap are cleared and null is delivered.
 */
package com.google.android.apps.scout.util;

import android.graphics.Bitmap;

import com.google.android.apps.scout.DebugLog;

import java.util.concurrent.CountDownLatch;

/**
 * Task which renders a webview, takes its screenshot, and caches the resulting bitmap.
 */
final class RenderTask implements Runnable {
  // The WebView needs to be created (as well as finished loading) on the UI thread.  This latch
  // is to synchronize the web view rendering when finished on the render thread.
  final ThumbnailCache renderer;
  final String html;
  final String cacheKey;
  final BitmapCallback callback;

  RenderTask(ThumbnailCache renderer, String html, String cacheKey, BitmapCallback callback) {
    this.renderer = renderer;
    this.html = html;
    this.cacheKey = cacheKey;
    this.callback = callback;
  }

  @Override
  public void run() {
    // Rendering must not start until the page load has been started on the handler thread.
    CountDownLatch syncStartLatch = new CountDownLatch(1);
    renderer.handler.post(new LoadPageRunnable(this, syncStartLatch));
    try {
      syncStartLatch.await();
    } catch (InterruptedException e) {
      // An interrupt abandons the task without calling the callback.
      return;
    }

    // The page may not have finished loading yet, so retry with increasing backoff until the
    // bitmap renders itself properly (and does not come back uniform).
    for (int i=0; i<5; ++i) {
      try {
        // The pauses are 100, 1100, 2100, 3100 and 4100 ms, about 10.5 seconds in total before
        // giving up.
        Thread.sleep(i * 1000 + 100);
      } catch (InterruptedException e) {
        return;
      }

      try {
        Bitmap bitmap = renderer.renderWebView(renderer.webView);

        if (renderer.bitmap == null ? !ThumbnailCache.isUniform(bitmap)
            : !ThumbnailCache.sameBitmap(bitmap, renderer.bitmap)) {
          renderer.bitmap = bitmap;
          String cacheDescKey = ThumbnailCache.descriptionKey(cacheKey);
          // The cache is shared with other threads, so every write locks on it.
          synchronized (renderer.cache) {
            renderer.cache.put(cacheDescKey, bitmap);
          }
          renderer.handler.post(new DeliverBitmapRunnable(this, bitmap));
          return;
        } 
      } catch (OutOfMemoryError e) {
        DebugLog.warnWithTagAndThrowable(
            "card_draw", "OOM while creating description bitmap from web view.", e);
        break;
      } catch (RuntimeException e) {
        DebugLog.warnWithTagAndThrowable(
            "card_draw", "Caught a runtime exception while rendering webview.", e);
        break;
      }
    }
    // we failed to make a description bitmap which didn't come back as a single solid color
    renderer.webView = null;
    renderer.bitmap = null;
    renderer.handler.post(new NullDeliverRunnable(this));
    return;
  }
}
