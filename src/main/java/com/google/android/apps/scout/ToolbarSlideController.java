/*
 * Ties a toolbar slide to the strip. Starting sets the static expanded flag, points the strip's
 * transition at the current page's view and the container, and shows the strip. Finishing clears
 * the flag. A completed slide then enables card scrolling, pauses tracking and hides the strip,
 * and an aborted one calls showAt(-1).
 */
package com.google.android.apps.scout;

import android.support.v7.widget.Toolbar;
import android.view.View;

final class ToolbarSlideController extends SlideBase {

  final CardStrip strip;
  final CardFragment fragment;

  ToolbarSlideController(CardStrip strip, CardStrip slideStrip,
      Toolbar toolbar, boolean upward, boolean open,
      int left, int color, int top, int height,
      CardFragment fragment) {
    super(slideStrip, toolbar, upward, open, left, color, top, height);
    this.strip = strip;
    this.fragment = fragment;
  }

  @Override
  protected void onEndAnimation(boolean aborted) {
    super.onEndAnimation(aborted);
    CardStrip.expanded = false;
    // If the slide has been completed, enable scrolling on the card
    // and hide the strip.
    if (!aborted) {
      strip.sliding = false;
      fragment.setScrollEnabled(true);
      fragment.pauseTracking();
      strip.hideStrip();
    } else {
      strip.showAt(-1);
    }
  }

  @Override
  protected void onBeginAnimation() {
    CardStrip.expanded = true;
    // The current page may have no view, and then the transition targets are left unchanged.
    View view = strip.getViewAt(strip.pager.getCurrentItem());
    if (view != null) {
      strip.transition.setTargets(view, strip.container);
    }
    super.onBeginAnimation();
    strip.showStrip();
  }
}
