/*
 * Releases the controller's initLatch once the TextToSpeech engine reports init, whatever the
 * status, so speakAndWait can start playback.
 */
package app.notify;

import android.speech.tts.TextToSpeech;

import com.google.android.apps.scout.DebugLog;

final class TtsInitListener implements TextToSpeech.OnInitListener {

  final ReadAloudController controller;

  TtsInitListener(ReadAloudController controller) {
    this.controller = controller;
  }

  @Override
  public void onInit(int status) {
    DebugLog.debugWithTag("read_aloud", "TTS onInit");
    controller.initLatch.countDown();
  }

}
