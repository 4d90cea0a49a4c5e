package com.google.android.apps.scout;

/**
 * A task that runs up to two follow-up updates on a CardFragment,
 * each enabled by its own flag.
 */
final class FragmentUpdateTask implements Runnable {

  final CardFragment fragment;
  final boolean broadcastChange;
  final boolean sync;

  FragmentUpdateTask(CardFragment fragment, boolean broadcastChange,
      boolean sync) {
    this.fragment = fragment;
    this.broadcastChange = broadcastChange;
    this.sync = sync;
  }

  /**
   * With both flags false, run does nothing. When both are set, the broadcast is sent before the
   * sync.
   */
  @Override
  public void run() {
    if (broadcastChange) {
      fragment.sendMarkerChangedBroadcast();
    }

    if (sync) {
      fragment.sendSync();
    }
  }
}
