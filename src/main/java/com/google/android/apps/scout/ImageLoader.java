/*
 * load tags the view with its url and then takes one of two paths. If the bitmap is cached, it is
 * set at once. Otherwise the view is cleared and a fetch runs on a pool of two threads. A fetched
 * bitmap is put into the shared LRU cache and posted to the main thread. There it is set only if
 * the view's tag still holds the same url, so a view reused for another url keeps its newer image.
 */
package com.google.android.apps.scout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import util.cache.LruCache;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images by url into image views on a background thread, through the app's bitmap cache. A
 * view that was given another url meanwhile keeps the newer image.
 */
public class ImageLoader {

  /**
   * Read on the calling thread and written on pool threads, so every get and put locks on the
   * cache object.
   */
  private final LruCache<String, Bitmap> cache;
  private final Handler handler = new Handler(Looper.getMainLooper());
  private final ExecutorService executor = Executors.newFixedThreadPool(2);

  public ImageLoader(Context context, LruCache<String, Bitmap> cache) {
    this.cache = cache;
  }

  public void load(final String url, final ImageView view) {
    // The tag is set even for a null url, so that a fetch still running for an older url finds a
    // mismatch and drops its bitmap.
    view.setTag(url);
    if (url == null) {
      view.setImageDrawable(null);
      return;
    }
    Bitmap cached;
    synchronized (cache) {
      cached = cache.get(url);
    }
    if (cached != null) {
      view.setImageBitmap(cached);
      return;
    }
    // Cleared so that a reused view does not show its previous image while the new one loads.
    view.setImageDrawable(null);
    executor.submit(new Runnable() {
      @Override
      public void run() {
        final Bitmap bitmap = fetch(url);
        // A failed fetch leaves the view blank and caches nothing, so the next load of that url
        // tries again.
        if (bitmap == null) {
          return;
        }
        synchronized (cache) {
          cache.put(url, bitmap);
        }
        handler.post(new Runnable() {
          @Override
          public void run() {
            // Example: a row asks for url A and is then reused for url B before A arrives; the
            // result for A finds tag B and is discarded.
            if (url.equals(view.getTag())) {
              view.setImageBitmap(bitmap);
            }
          }
        });
      }
    });
  }

  private static Bitmap fetch(String url) {
    try {
      InputStream in = new URL(url).openStream();
      try {
        return BitmapFactory.decodeStream(in);
      } finally {
        in.close();
      }
    } catch (Exception e) {
      DebugLog.warnWithTag("imageloader", "Cannot load " + url);
      return null;
    }
  }

  /** Drops the loads still waiting; the screen is going away. */
  public void release(Context context) {
    // shutdownNow also interrupts fetches already running, besides discarding the queued ones.
    executor.shutdownNow();
  }
}
