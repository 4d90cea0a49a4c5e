package com.google.android.apps.scout;

/**
 * A task that runs up to two follow-up updates on a CardFragment,
 * each enabled by its own flag.
 */
final class FragmentUpdateTask implements Runnable {

  final CardFragment fragment;
  final boolean refreshCards;
  final boolean scrollToTop;

  FragmentUpdateTask(CardFragment fragment, boolean refreshCards,
      boolean scrollToTop) {
    this.fragment = fragment;
    this.refreshCards = refreshCards;
    this.scrollToTop = scrollToTop;
  }

  /**
   * With both flags false, run does nothing. When both are set, the broadcast is sent before the
   * sync.
   */
  @Override
  public void run() {
    if (refreshCards) {
      fragment.sendMarkerChangedBroadcast();
    }

    if (scrollToTop) {
      fragment.sendSync();
    }
  }
}
