package com.google.android.apps.scout;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * A gesture listener that opens the card's media in response to a
 * single tap.
 */
final class CardTapListener extends GestureDetector.SimpleOnGestureListener {
  /**
   * Consumes the tap only when media was opened; otherwise false is returned to the detector's
   * caller.
   */
  final CardFragment fragment;

  CardTapListener(CardFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public boolean onSingleTapConfirmed(MotionEvent e) {
    // Only open the media when the current position has an item to show.
    if (fragment.notification != null
        && fragment.galleryPosition < fragment.mediaAdapter.getCount()
        && fragment.isAdded()) {
      // Runs only after the gallery's pages are checked to cover galleryPosition and the fragment
      // is attached.
      fragment.openMedia();
      return true;
    }

    return false;
  }
}
