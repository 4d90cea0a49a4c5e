/*
 * Moves the pager of the Welcome it holds, reading the skip button, pager, adapter and page count
 * from that Welcome, so all must be set before the first click.
 */
package com.google.android.apps.scout;

import android.view.View;

/**
 * Footer and next move one page on; skip jumps to the disclaimer, the page after the welcome
 * pages.
 */
final class NextClickListener implements View.OnClickListener {
  final Welcome welcome;

  NextClickListener(Welcome welcome) {
    this.welcome = welcome;
  }

  @Override
  public void onClick(View view) {
    if (view == welcome.skipButton) {
      welcome.pager.setCurrentItem(welcome.pageCount);
    } else if (welcome.pager.getCurrentItem() < welcome.pagerAdapter.getCount() - 1) {
      welcome.pager.setCurrentItem(welcome.pager.getCurrentItem() + 1);
    }
  }
}
