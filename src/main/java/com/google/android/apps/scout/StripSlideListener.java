package com.google.android.apps.scout;

import android.support.v7.widget.Toolbar;

final class StripSlideListener extends SlideBase {
    final NotificationCardHolder owner;

    StripSlideListener(NotificationCardHolder holder, CardStrip strip, Toolbar toolbar, boolean upward, boolean open, int left, int color, int top, int height) {
        super(strip, toolbar, upward, open, left, color, top, height);
        owner = holder;
    }

    @Override
    protected void onSlideFinished(boolean open) {
        // When closing, the pager jumps there without animation first, so the current fragment
        // whose controls are shown is the one at position. The position is the holder's own at the
        // end of the slide, since a reload may have rebound the same card at another index.
        int position = owner.getAdapterPosition();
        if (!open) {
            owner.adapter.cardStrip.pager.setCurrentItem(position, false);
            CardFragment frag = owner.adapter.cardStrip.getCurrentFragment();
            if (frag != null) {
                frag.showControls(true);
            }
        }

        super.onSlideFinished(open);
        // The slide is over, so clicks on the strip are accepted again.
        CardStrip.expanded = false;
        if (open) {
            owner.adapter.cardStrip.showStrip();
        } else {
            owner.adapter.cardStrip.showAt(position);
            // The pager moved before the card showed, so its page listener let this card pass.
            owner.adapter.cardStrip.playCurrentCard();
        }
    }

    @Override
    protected void onSlideStarted() {
        // Set first so SlideClickListener ignores clicks while this slide runs.
        CardStrip.expanded = true;
        setTargets(owner.itemView, owner.adapter.cardStrip.container);
        owner.adapter.cardStrip.beginSlide();
        super.onSlideStarted();
    }
}
