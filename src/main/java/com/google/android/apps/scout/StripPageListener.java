/*
 * Mirrors the pager's scroll state into the strip. When a page is selected while a card is shown,
 * it selects, shows, refreshes and plays that card.
 */
package com.google.android.apps.scout;

import android.support.v4.view.ViewPager;

final class StripPageListener extends ViewPager.SimpleOnPageChangeListener {

  final CardStrip strip;

  StripPageListener(CardStrip strip) {
    this.strip = strip;
  }

  @Override
  public void onPageScrollStateChanged(int state) {
    super.onPageScrollStateChanged(state);
    strip.pageScrollState = state;
  }

  @Override
  public void onPageSelected(int position) {
    // If a card is shown, select it.
    if (strip.isCardShown() && position < strip.pagerAdapter.notifications.size()) {
      strip.selectCard(position, false, false);
      strip.showCard(position);
      strip.refresh();
      strip.playCurrentCard();
    }
  }
}
