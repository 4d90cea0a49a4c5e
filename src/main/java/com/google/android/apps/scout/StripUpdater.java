/*
 * Runnable that scrolls the strip's cards to centre, updates selection, starts card image loads,
 * then jumps the pager there without animation.
 */
package com.google.android.apps.scout;

final class StripUpdater implements Runnable {
    final CardStrip cardStrip;

    StripUpdater(CardStrip cardStrip) {
        this.cardStrip = cardStrip;
    }

    @Override
    public void run() {
        cardStrip.scrollToCenter();

        cardStrip.updateSelection();
        cardStrip.cardAdapter.loadCardImages();

        cardStrip.pager.setCurrentItem(cardStrip.getCenterPosition(), false);
    }
}
