/*
 * Sits between the SpeechQueue and an outer callback: it gives itself to the queue as callback,
 * tracks playing from onPlaying and onSilence, and forwards both. start or resume must run before
 * queued text is spoken; pause is the same as stopSpeaking, and release stops the queue and clears
 * playing.
 */
package com.google.android.apps.scout;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.speech.tts.TextToSpeech;

import audio.speech.FileCache;
import audio.speech.SpeechCallback;
import audio.speech.SpeechQueue;

/**
 * Speaks text through the app's speech queue and tells its callback when speech starts and when
 * it has gone silent. The queue runs on the activity's main thread.
 */
public class TtsSpeechController implements SpeechCallback {

  private final SpeechCallback callback;
  private final SpeechQueue queue;
  private final AudioManager audioManager;
  /**
   * True only between an onPlaying and the next onSilence, stopSpeaking or release.
   */
  private boolean playing = false;

  public TtsSpeechController(Context context, SpeechCallback callback, FileCache cache,
      Activity activity) {
    this.callback = callback;
    this.queue = new SpeechQueue(context, cache, this, new Handler(activity.getMainLooper()));
    this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
  }

  /** A null engine (not made yet, or released) is ignored. */
  public void setTts(TextToSpeech tts) {
    if (tts != null) {
      queue.setTtsEngine(tts);
    }
  }

  public void start() {
    queue.start();
  }

  public void speak(String text) {
    queue.enqueueSpeech(text);
  }

  public boolean isPlaying() {
    return playing;
  }

  public void stopSpeaking() {
    queue.abort();
    // When a stop interrupts speech, onSilence is called here, so the outer callback still hears
    // silence.
    if (playing) {
      onSilence();
    }
  }

  /** Takes the audio focus for the length of the speech (the caller only ever asks for it). */
  public void requestFocus(boolean focus) {
    // Transient focus asks other audio to pause briefly; with a null listener, later focus changes
    // are not reported.
    audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC,
        AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
  }

  public void pause() {
    stopSpeaking();
  }

  public void resume() {
    queue.start();
  }

  public void release() {
    queue.stop();
    // Cleared without telling the callback.
    playing = false;
  }

  @Override
  public void onPlaying() {
    playing = true;
    callback.onPlaying();
  }

  @Override
  public void onSilence() {
    playing = false;
    callback.onSilence();
  }
}
