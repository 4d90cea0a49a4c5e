/*
 * Keeps the gallery's bullet indicator in step with the pager by marking the dot at each newly
 * selected page, while other page events keep the default no-op handling.
 */
package com.google.android.apps.scout;

import android.support.v4.view.ViewPager;

final class PageChangeListener extends ViewPager.SimpleOnPageChangeListener {
    final ImageGalleryActivity activity;
    final BulletsView bullets;

    PageChangeListener(ImageGalleryActivity activity, BulletsView bullets) {
        super();
        this.activity = activity;
        this.bullets = bullets;
    }

    @Override
    public void onPageSelected(int position) {
        bullets.setSelectedDot(position);
    }
}
