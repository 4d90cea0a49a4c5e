/*
 * Receives a loaded bitmap for a notification card and applies it only if the holder still has the
 * same bind count and position it had when the request began. In that case it then asks the
 * CardFragment at that position to reload its preview image.
 */
package com.google.android.apps.scout;

import android.graphics.Bitmap;
import android.support.v4.app.Fragment;

final class BitmapLoadCallback implements com.google.android.apps.scout.util.BitmapCallback {
    final NotificationCardHolder owner;
    /**
     * The holder's bindCount captured when the request starts, compared again when the bitmap
     * arrives.
     */
    final int bindCount;
    final int cardPosition;

    BitmapLoadCallback(NotificationCardHolder holder, int bindCount, int cardPosition) {
        owner = holder;
        this.bindCount = bindCount;
        this.cardPosition = cardPosition;
    }

    @Override
    public void onBitmap(Bitmap bitmap) {
        // Ignore results for a holder that has since been rebound.
        if ((owner.bindCount == bindCount) && (owner.getPosition() == cardPosition)) {
            if (bitmap == null) {
                // A failed load leaves the old image in place and only records that no image was
                // loaded.
                owner.imageLoaded = false;
            } else {
                owner.cardImage.setImageBitmap(bitmap);
            }

            Fragment curr = owner.adapter.cardStrip.pagerAdapter.getFragment(cardPosition);
            if ((curr != null) && (curr instanceof CardFragment)) {
                ((CardFragment) curr).loadPreviewImage();
            }
        }

    }
}
