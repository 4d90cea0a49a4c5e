/*
 * Page callback for one CardFragment's gallery: each newly selected page index is stored in
 * galleryPosition and then passed to the bullets view as the selected dot.
 */
package com.google.android.apps.scout;

import android.support.v4.view.ViewPager;

/**
 * Keeps the card's gallery position and its bullets in step with the gallery page.
 */
final class GalleryPageChangeListener extends ViewPager.SimpleOnPageChangeListener {
  final CardFragment fragment;

  GalleryPageChangeListener(CardFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onPageSelected(int position) {
    fragment.galleryPosition = position;
    fragment.bulletsView.setSelectedDot(position);
  }
}
