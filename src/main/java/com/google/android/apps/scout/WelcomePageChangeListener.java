/*
 * Runs on every page change and reads the Welcome's bullets, buttons, adapter and disclaimer page
 * directly, so all must exist before the first change.
 */
package com.google.android.apps.scout;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Moves the bullets with the page. On the disclaimer, the last page, the next and skip controls
 * give way to the accept button.
 */
final class WelcomePageChangeListener extends ViewPager.SimpleOnPageChangeListener {
  final Welcome welcome;

  WelcomePageChangeListener(Welcome welcome) {
    this.welcome = welcome;
  }

  @Override
  public void onPageSelected(int position) {
    welcome.bullets.setSelectedDot(position);
    boolean last = position == welcome.pagerAdapter.getCount() - 1;
    welcome.nextButton.setVisibility(last ? View.INVISIBLE : View.VISIBLE);
    // With two pages or fewer, the skip button keeps its visibility.
    if (welcome.pagerAdapter.getCount() > 2) {
      welcome.skipButton.setVisibility(last ? View.INVISIBLE : View.VISIBLE);
    }
    // While the Welcome is syncing, reaching the last page does not turn on the accept button.
    if (last && !welcome.syncing) {
      welcome.disclaimerPage.setAcceptButton(true, welcome.disclaimerClickListener);
    }
  }
}
