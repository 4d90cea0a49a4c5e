/*
 * Receives SpeechQueue playback events for a ReadAloudController: onPlaying is only logged, while
 * onSilence counts down the controller's silenceLatch.
 */
package app.notify;

import audio.speech.SpeechCallback;

import com.google.android.apps.scout.DebugLog;

/**
 * Ends speakAndWait's second wait when playback reports silence.
 */
final class SpeechPlaybackListener implements SpeechCallback {

  final ReadAloudController controller;

  SpeechPlaybackListener(ReadAloudController controller) {
    this.controller = controller;
  }

  @Override
  public void onPlaying() {
    DebugLog.debugWithTag("read_aloud", "onPlaying");
  }

  @Override
  public void onSilence() {
    DebugLog.debugWithTag("read_aloud", "onSilence");
    // Counting down a latch that is already open has no effect, so repeated silence reports are
    // harmless.
    controller.silenceLatch.countDown();
  }

}
