/*
 * Strip slide controller with its own end hook. After a completed slide, it clears the strip's
 * sliding flag and enables scrolling on the current card, if there is one. It calls showAt(-1) in
 * both cases.
 */
package com.google.android.apps.scout;

import android.view.View;

final class StripSlideController extends SlideTouchController {

  final CardStrip strip;

  StripSlideController(CardStrip strip,
      View topView, View bottomView, int maxMargin) {
    super(topView, bottomView, maxMargin);
    this.strip = strip;
  }

  @Override
  protected void onBeginAnimation() {
    super.onBeginAnimation();
  }

  @Override
  protected void onEndAnimation(boolean aborted) {
    super.onEndAnimation(aborted);
    // If the slide has been completed, enable scrolling on the visible card.
    if (!aborted) {
      strip.sliding = false;
      CardFragment fragment = strip.getCurrentFragment();
      if (fragment != null) {
        fragment.setScrollEnabled(true);
      }
    }
    strip.showAt(-1);
  }
}
