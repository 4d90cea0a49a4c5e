/*
 * Drives SpeechQueue as a polling loop on its handler: each run inspects the queue's shared state
 * and re-posts itself 200 ms later. While TTS, a sound or a pending SCO link is busy it only marks
 * the queue active. With no items it counts idle time and, after 3 s, releases SCO or audio focus
 * and reports onSilence. Otherwise it takes audio focus and starts the head item; only one item
 * starts per tick, and the next waits until the busy checks pass again.
 */
package audio.speech;

import android.media.AudioManager;
import android.speech.tts.TextToSpeech;

import com.google.android.apps.scout.DebugLog;

import java.util.HashMap;

final class SpeechRunner implements Runnable {
    final SpeechQueue runnerQueue;

    SpeechRunner(SpeechQueue speechQueue) {
        runnerQueue = speechQueue;
    }

    private void scheduleNext() {
        // Removing first keeps at most one pending post of the runner, even if start posted it as
        // well.
        runnerQueue.handler.removeCallbacks(runnerQueue.runner);
        runnerQueue.handler.postDelayed(runnerQueue.runner, 200);
    }

    @Override
    public void run() {
        long now = System.currentTimeMillis();

        // Busy when no engine is set, the engine is speaking, the last utterance id has not been
        // reported done, a sound is playing, or SCO is still connecting while Bluetooth is
        // required. The utterance check keeps the runner waiting until onUtteranceCompleted
        // reports that id, whatever isSpeaking says.
        if (runnerQueue.tts == null
                || runnerQueue.tts.isSpeaking()
                || (runnerQueue.currentUtteranceId != null
                && !runnerQueue.completedUtterances.contains(runnerQueue.currentUtteranceId))
                || runnerQueue.soundState.playing
                || runnerQueue.requiresBluetooth && runnerQueue.scoHelper.isPending()) {
            // 0 voids any running idle count, so idle time is measured only from the first empty
            // tick after output.
            runnerQueue.lastActiveTime = 0;
            scheduleNext();
        } else if (runnerQueue.items.isEmpty()) {
            // The first empty tick after activity stamps the start of the idle period.
            if (runnerQueue.lastActiveTime == 0) {
                runnerQueue.lastActiveTime = now;
            }

            // After more than 3 s idle, e.g. idle since 10,000 ms and now 13,001 ms, SCO or audio
            // focus is released and onSilence reported. Resetting to 0 makes the next empty tick
            // start a new count.
            if (now - runnerQueue.lastActiveTime > 3000) {
                // With SCO active, SCO is stopped instead; audio focus was only requested when SCO
                // was inactive.
                if (runnerQueue.scoHelper.isActive()) {
                    runnerQueue.scoHelper.stopIfActive();
                } else {
                    runnerQueue.audioManager.abandonAudioFocus(null);
                }

                if (runnerQueue.callback != null) {
                    runnerQueue.callback.onSilence();
                }
                runnerQueue.lastActiveTime = 0;
            }
            scheduleNext();
        } else {
            runnerQueue.lastActiveTime = 0;

            // Blocked output drops every pending item instead of waiting for the link.
            if (runnerQueue.isBlocked()) {
                DebugLog.debugWithTag("audioqueue",
                        "Aborting audio output. Wireless connection failed or caller decided to quit.");

                runnerQueue.items.clear();
                scheduleNext();
            } else {
                DebugLog.debugWithTag("audioqueue", "Requesting audio focus.");
                // With SCO active, output goes to the voice-call stream, so transient music focus
                // is only requested without SCO; it is requested again on each tick that starts an
                // item.
                if (!runnerQueue.scoHelper.isActive()) {
                    runnerQueue.audioManager
                            .requestAudioFocus(null, AudioManager.STREAM_MUSIC,
                                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                }

                if (!runnerQueue.items.isEmpty()) {
                    if (runnerQueue.callback != null) {
                        runnerQueue.callback.onPlaying();
                    }
                    SpeechItem item = runnerQueue.items.get(0);

                    switch (item.type) {
                        case TEXT:
                        case SILENCE:
                            // The id is the current time in ms; onUtteranceCompleted has to report
                            // it before the runner moves on.
                            runnerQueue.currentUtteranceId = Long.toString(System.currentTimeMillis());
                            HashMap<String, String> params = new HashMap<>();
                            params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID,
                                    runnerQueue.currentUtteranceId);

                            // With SCO active, TTS is routed to the voice-call stream, the stream
                            // SCO carries over Bluetooth.
                            if (runnerQueue.scoHelper.isActive()) {
                                params.put(TextToSpeech.Engine.KEY_PARAM_STREAM,
                                        String.valueOf(AudioManager.STREAM_VOICE_CALL));
                            }

                            int result;
                            if (item.type == SpeechType.SILENCE) {
                                long silenceTime = item.silenceMillis;
                                DebugLog.debugWithTag("audioqueue",
                                        "Silence for " + silenceTime + " ms.");
                                // QUEUE_ADD appends to the engine's own queue; the busy checks
                                // mean the previous item has finished before this one is added.
                                result = runnerQueue.tts
                                        .playSilence(item.silenceMillis,
                                                TextToSpeech.QUEUE_ADD, params);
                            } else {
                                DebugLog.debugWithTag("audioqueue",
                                        "Speaking: " + item.text);
                                result = runnerQueue.tts.speak(item.text, TextToSpeech.QUEUE_ADD, params);
                            }

                            // Clearing the id stops the runner from
                            // waiting for a completion that will never come.
                            if (result == TextToSpeech.ERROR) {
                                DebugLog.warnWithTag("audioqueue", "Can't speak.");
                                runnerQueue.currentUtteranceId = null;
                            }
                            break;
                        case SOUND:
                            DebugLog.debugWithTag("audioqueue",
                                    "Playing sound " + item.soundPath);
                            // playSound sets soundState.playing, so later ticks wait; without SCO
                            // the ring stream is used.
                            runnerQueue.playSound(runnerQueue.context, item.soundPath,
                                    runnerQueue.scoHelper.isActive() ? AudioManager.STREAM_VOICE_CALL
                                            : AudioManager.STREAM_RING);
                            break;
                        default:
                            break;
                    }
                    // The head is removed right after it starts, whether or not starting worked,
                    // so a failed item is not retried.
                    runnerQueue.items.remove(0);
                }
                scheduleNext();
            }
        }
    }
}
