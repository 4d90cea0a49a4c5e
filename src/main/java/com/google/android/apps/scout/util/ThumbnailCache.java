/*
 * Keeps one app-wide instance that renders description HTML through a single off-screen WebView
 * into bitmaps, stored under prefixed keys in the bitmap cache the application supplies.
 * createWebView must run before renderWebView, since it sets layoutSize from the display size.
 * loadDescriptionBitmap queues each render on a single-thread executor, so renders run one after
 * another in submission order. Static helpers measure capped text height, compare bitmaps and
 * choose image or category-icon URIs.
 */
package com.google.android.apps.scout.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.Layout;
import android.text.StaticLayout;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import analytics.MediaType;
import com.google.android.apps.scout.ScoutApplication;
import com.google.android.apps.scout.content.Feed;
import com.google.android.apps.scout.content.Notification.Media;
import com.nianticproject.scout.R;
import util.cache.LruCache;

import java.nio.ByteBuffer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Renders description HTML into bitmaps on a background thread and
 * caches them; also finds image URLs and category icons for
 * notifications.
 */
public final class ThumbnailCache {
    private static ThumbnailCache instance;
    /**
     * Entry n holds n lines of a single dot, so a layout of entry n is exactly n text lines tall.
     */
    private static final String[] newlineSuffixes = {
        null,
        ".",
        ".\r\n.",
        ".\r\n.\r\n.",
        ".\r\n.\r\n.\r\n."
    };

    private IntQuad layoutSize;
    final Handler handler;
    final LruCache<String, Bitmap> cache;
    private final ExecutorService executor;
    private final Context context;
    WebView webView;
    Bitmap bitmap = null;

    private ThumbnailCache(Context context) {
        this.context = context;
        this.executor = Executors.newSingleThreadExecutor();
        this.cache = ScoutApplication.from(context).getBitmapCache();
        this.handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Measures the height of the text view's text, capped at the height of
     * a layout with as many lines as newlineSuffixes[suffixIndex] has.
     */
    public static int measureTextHeight(
            TextView textView, int width, float spacing, int suffixIndex) {
        StaticLayout emptyLayout = new StaticLayout(
                newlineSuffixes[suffixIndex], textView.getPaint(), width, Layout.Alignment.ALIGN_NORMAL, spacing, 0.0f, true);

        StaticLayout actualLayout = new StaticLayout(
                textView.getText(), textView.getPaint(), width, Layout.Alignment.ALIGN_NORMAL, spacing, 0.0f, true);

        // The result is the text's real height, but never more than suffixIndex lines; for
        // suffixIndex 2, five lines of text measure as two lines.
        return Math.min(actualLayout.getHeight(), emptyLayout.getHeight());
    }

    /**
     * Draws the WebView into a new bitmap of the layout size, offset by
     * the margins.
     */
    Bitmap renderWebView(WebView webView) {
        Bitmap bitmap =
                Bitmap.createBitmap(layoutSize.bitmapWidth, layoutSize.bitmapHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.save();
        // The web view is 30dp smaller than the bitmap in each dimension, so the 15dp left shift
        // centres it horizontally, while the 30dp top shift puts its bottom on the bitmap's bottom
        // edge.
        canvas.translate(AppUtils.dpToPx(context, 15.0f), AppUtils.dpToPx(context, 30.0f));
        webView.draw(canvas);
        canvas.restore();
        return bitmap;
    }

    public static Uri getCategoryIconUri(Context context, String category) {
        String packageName = context.getPackageName();
        String uriStr = "android.resource://" + packageName + "/drawable/category_" + category;
        return Uri.parse(uriStr);
    }

    final WebView createWebView() {
        // Built once and reused; later calls return the same view and keep layoutSize as first
        // set, even if the display size has changed.
        if (this.webView == null) {
            this.layoutSize = new IntQuad();

            WindowManager wm =
                    (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            layoutSize.bitmapWidth = display.getWidth();
            // The bitmap spans the full display width and the display height less 255dp; the web
            // view is 30dp smaller in each dimension.
            layoutSize.bitmapHeight = display.getHeight() - AppUtils.dpToPx(context, 255.0f);
            layoutSize.webViewWidth = layoutSize.bitmapWidth - AppUtils.dpToPx(context, 30.0f);
            layoutSize.webViewHeight = layoutSize.bitmapHeight- AppUtils.dpToPx(context, 30.0f);

            WebView webView = new WebView(context);
            int widthSpec = View.MeasureSpec.makeMeasureSpec(layoutSize.webViewWidth, View.MeasureSpec.EXACTLY);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(layoutSize.webViewHeight, View.MeasureSpec.EXACTLY);
            webView.measure(widthSpec, heightSpec);
            webView.layout(0, 0, webView.getMeasuredWidth(), webView.getMeasuredHeight());
            webView.setBackgroundColor(context.getResources().getColor(R.color.background));
            this.webView = webView;
        }

        return this.webView;
    }

    public static ThumbnailCache getInstance(Context context) {
        // Only the first caller's context is kept; contexts passed on later calls are ignored.
        if (instance == null) {
            instance = new ThumbnailCache(context);
        }
        return instance;
    }

    public static String findImageUrl(Media[] media, Feed feed) {
        // Traverse the media data looking for the one
        // with type=image, fetch the URL from it.
        if (media != null) {
            for (Media m : media) {
                // The first image entry wins even if more follow. Null media or no image falls
                // back to the feed icon, and null is returned when neither exists.
                if (m.getType().equals(MediaType.IMAGE)) {
                    return m.getUrl();
                }
            }
        }

        // Didn't find any, try the feed instead.
        return (feed != null && feed.getIconUrl() != null) ?
            UrlUtil.stripSizeSuffix(feed.getIconUrl()) : null;
    }

    public static void loadHtml(WebView webView, String data) {
        // The asset base URL lets relative references in the HTML load files from the app's assets
        // folder.
        webView.loadDataWithBaseURL("file:///android_asset/", data, "text/html", "utf-8", null);
    }

    public static String descriptionKey(String key) {
        // The prefix keeps description bitmaps apart from other entries in the shared cache; key
        // abc becomes DESCRIPTION_BITMAP:abc.
        return "DESCRIPTION_BITMAP:" + key;
    }

    static boolean isUniform(Bitmap bitmap) {
        ByteBuffer buffer = ByteBuffer.allocate(bitmap.getRowBytes() * bitmap.getHeight());
        bitmap.copyPixelsToBuffer(buffer);
        buffer.rewind();
        Integer firstPixel = null;
        // Each getInt reads four bytes, one ARGB_8888 pixel. A zero-size bitmap leaves the loop at
        // once and counts as uniform.
        while (buffer.hasRemaining()) {
          if (firstPixel == null) {
            firstPixel = Integer.valueOf(buffer.getInt());
          } else if (firstPixel.intValue() != buffer.getInt()) {
            return false;
          }
        }
        return true;
    }

    static boolean sameBitmap(Bitmap myBitmap, Bitmap theirBitmap) {
        boolean isEqual = false;
        // On API 12 and later the platform sameAs comparison is used. Older versions check the
        // size, then each pixel, stopping at the first difference.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
          isEqual = myBitmap.sameAs(theirBitmap);
        } else {
          if (myBitmap.getWidth() != theirBitmap.getWidth() || myBitmap.getHeight() != theirBitmap.getHeight())
          {
            return false;
          }

          for (int i = 0; i < myBitmap.getWidth(); i++) {
            for (int j = 0; j < myBitmap.getHeight(); j++) {
              if (myBitmap.getPixel(i, j) != theirBitmap.getPixel(i, j)) {
                return false;
              }
            }
          }
          isEqual = true;
        }
        return isEqual;
    }

    public Bitmap getCachedBitmap(String key) {
        String cacheKey = descriptionKey(key);
        // Locks the cache object itself, so a lookup never overlaps with other code that locks the
        // same object.
        synchronized (this.cache) {
            return this.cache.get(cacheKey);
        }
    }

    public void loadDescriptionBitmap(String cacheKey, String html, BitmapCallback callback) {
        this.executor.execute(new RenderTask(this, html, cacheKey, callback));
    }
}
