package com.google.android.apps.scout;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;

import util.cache.LruCache;

import com.google.android.apps.scout.content.ContentCacheManager;
import com.google.android.apps.scout.content.ProviderUtils;

import audio.speech.FileCache;

import java.util.Hashtable;

/**
 * Application singleton that holds globals.
 */
public class ScoutApplication extends Application {
  /** Static map of typefaces, indexed by name. */
  private final Hashtable<String, Typeface> typefaceCache = new Hashtable<String, Typeface>();

  /** The bitmap cache. */
  private LruCache<String, Bitmap> bitmapCache;

  /** The internal disk cache. */
  private FileCache diskCache;

  /** The knobs store. */
  private KnobsStore knobsStore;

  /** The content data cache manager. */
  private ContentCacheManager contentCacheManager;

  /** The provider utility handle. */
  private ProviderUtils providerUtils;

  /**
   * Returns the application singleton from an application context.
   */
  public static ScoutApplication from(Context context) {
    // Throws ClassCastException unless the manifest declares this class as the application.
    return (ScoutApplication) context.getApplicationContext();
  }

  /**
   * Returns the bitmap cache instance.
   */
  public synchronized LruCache<String, Bitmap> getBitmapCache() {
    if (bitmapCache == null) {
      // Created lazily on first use with a capacity argument of 4.
      bitmapCache = new LruCache<String, Bitmap>(4);
    }
    return bitmapCache;
  }

  /**
   * Returns a typeface from the cache, loading it if necessary.
   */
  public Typeface getTypeface(Context context, String styleName) {
    // The whole get-load-put runs under one lock, so each style is loaded from assets at most
    // once.
    synchronized (typefaceCache) {
      Typeface typeface = typefaceCache.get(styleName);
      if (typeface == null) {
        // For example, "Roboto-Medium" becomes "fonts/Roboto-Medium.ttf".
        String filename = String.format("fonts/%s.ttf", styleName);
        typeface =
            Typeface.createFromAsset(context.getAssets(), filename);
        typefaceCache.put(styleName, typeface);
      }
      return typeface;
    }
  }

  /**
   * Returns the Roboto-Medium typeface.
   */
  public Typeface getMediumTypeface(Context context) {
    return getTypeface(context, "Roboto-Medium");
  }

  /**
   * Returns a reference to the disk cache.
   */
  public synchronized FileCache getDiskCache() {
    if (diskCache == null) {
      // 0x4000 is 16384, passed as the cache size argument.
      diskCache = new FileCache(getApplicationContext(), 0x4000L);
    }
    return diskCache;
  }

  /**
   * Returns a reference to the knobs store.
   */
  public synchronized KnobsStore getKnobsStore(Context context) {
    if (knobsStore == null) {
      // Built with the first caller's context. Contexts passed on later calls are ignored until
      // clearServices.
      knobsStore = new KnobsStore(context);
    }
    return knobsStore;
  }

  /**
   * Returns a reference to the content cache.
   */
  public synchronized ContentCacheManager getContentCacheManager() {
    if (contentCacheManager == null) {
      contentCacheManager = new ContentCacheManager(getApplicationContext());
    }
    return contentCacheManager;
  }

  /**
   * Returns a reference to the provider utils.
   */
  public synchronized ProviderUtils getProviderUtils() {
    if (providerUtils == null) {
      providerUtils = new ProviderUtils(getApplicationContext());
    }
    return providerUtils;
  }

  /**
   * Clears common service instances.
   */
  public synchronized void clearServices() {
    // The next getter call creates fresh instances. The bitmap cache, disk cache and typefaces are
    // kept.
    contentCacheManager = null;
    providerUtils = null;
    knobsStore = null;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // Initialized first so later startup code can log.
    DebugLog.init(this);

    // Disable HTTP connection reuse.
    System.setProperty("http.keepAlive", "false");
  }
}
