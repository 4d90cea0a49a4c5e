/*
 * Runnable that, when run, raises the strip's overlay view above its sibling views.
 */
package com.google.android.apps.scout;

final class BringToFrontTask implements Runnable {

  final CardStrip strip;

  BringToFrontTask(CardStrip strip) {
    this.strip = strip;
  }

  @Override
  public void run() {
    strip.overlay.bringToFront();
  }
}
