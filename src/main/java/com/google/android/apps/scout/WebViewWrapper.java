package com.google.android.apps.scout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * A WebView that suppresses NullPointerExceptions thrown while handling
 * touch events and window focus changes.
 */
public class WebViewWrapper extends WebView {
  public WebViewWrapper(Context context) {
    super(context);
  }

  public WebViewWrapper(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public WebViewWrapper(
      Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    // Stays false if the super call throws, so the event is reported as unhandled.
    boolean result = false;
    try {
      // Only NullPointerException is swallowed. Other exceptions still propagate.
      result = super.onTouchEvent(ev);
    } catch (NullPointerException e) {
      // Ignored; the event is reported as not handled.
    }
    return result;
  }

  @Override
  public void onWindowFocusChanged(boolean hasWindowFocus) {
    try {
      // As in onTouchEvent, only NullPointerException is swallowed here.
      super.onWindowFocusChanged(hasWindowFocus);
    } catch (NullPointerException e) {
      // Ignored.
    }
  }
}
