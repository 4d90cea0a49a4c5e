/*
 * Backs the welcome ViewPager with a fragment list filled through addPage. addPage does not notify
 * the pager, so pages should be added before the adapter is set.
 */
package com.google.android.apps.scout;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The welcome pages, in the order they were added.
 */
final class WelcomePagerAdapter extends FragmentPagerAdapter {
  final Welcome welcome;
  private final List<Fragment> pages = new ArrayList<Fragment>();

  WelcomePagerAdapter(Welcome welcome, FragmentManager fm) {
    super(fm);
    this.welcome = welcome;
  }

  void addPage(Fragment page) {
    pages.add(page);
  }

  @Override
  public Fragment getItem(int position) {
    // position must be below getCount(); FragmentPagerAdapter calls this only when it holds no
    // fragment for the position yet.
    return pages.get(position);
  }

  @Override
  public int getCount() {
    return pages.size();
  }
}
