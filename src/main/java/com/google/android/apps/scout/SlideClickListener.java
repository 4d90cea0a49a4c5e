/*
 * Toggles a card's slide on tap, but ignores taps while the static CardStrip.expanded flag is set,
 * which StripSlideListener holds during a slide.
 */
package com.google.android.apps.scout;

import android.view.View;

final class SlideClickListener implements View.OnClickListener {
    final NotificationCardHolder owner;
    final SlideBase slide;

    SlideClickListener(NotificationCardHolder holder, SlideBase slideBase) {
        owner = holder;
        slide = slideBase;
    }

    @Override
    public void onClick(View v) {
        if (!CardStrip.expanded) {
            slide.toggle();
        }
    }
}
