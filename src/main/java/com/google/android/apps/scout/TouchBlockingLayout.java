/*
 * Frame layout for a gallery page that intercepts every touch while the fragment is not
 * fullscreen. As a result, its child views receive touches only in fullscreen mode.
 */
package com.google.android.apps.scout;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

final class TouchBlockingLayout extends FrameLayout {

  final MediaGalleryPageFragment fragment;

  TouchBlockingLayout(final MediaGalleryPageFragment fragment, Context context) {
    super(context);
    this.fragment = fragment;
  }

  @Override public boolean onInterceptTouchEvent(final MotionEvent touchEvent) {
    return !fragment.fullscreen;
  }
}
