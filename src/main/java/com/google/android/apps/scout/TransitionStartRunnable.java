/*
 * Wraps strip.updateOverlay in a Runnable so it can be posted to a queue instead of called
 * directly.
 */
package com.google.android.apps.scout;

/**
 * Fits the full card's slide to the card shown, once the pager has laid it out.
 */
final class TransitionStartRunnable implements Runnable {
  final CardStrip strip;

  TransitionStartRunnable(CardStrip strip) {
    this.strip = strip;
  }

  @Override
  public void run() {
    strip.updateOverlay();
  }
}
