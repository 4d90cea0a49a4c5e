/*
 * Scroll listener for the card strip. Once scrolling goes idle, it recenters the strip, updates
 * the selection, loads card images and jumps the pager, without animation, to the centered card.
 */
package com.google.android.apps.scout;

import android.support.v7.widget.RecyclerView;

final class CardStripScrollListener extends RecyclerView.OnScrollListener {

  final CardStrip strip;

  CardStripScrollListener(CardStrip strip) {
    this.strip = strip;
  }

  @Override
  public void onScrollStateChanged(RecyclerView recyclerView, int state) {
    if (state == RecyclerView.SCROLL_STATE_IDLE) {
      strip.scrollToCenter();
      strip.updateSelection();
      strip.cardAdapter.loadCardImages();
      strip.pager.setCurrentItem(strip.getCenterPosition(), false);
    }
  }

  @Override
  public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
    // A horizontal step narrower than one gap in either direction recenters at once.
    if (dx < strip.gap && dx > -strip.gap) {
      strip.scrollToCenter();
    }

    if (strip.mapFragment != null) {
      strip.mapFragment.cancelPendingQuery();
    }
  }
}
