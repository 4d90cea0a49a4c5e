/*
 * Queues speech and sound items and plays them one at a time through a TextToSpeech engine or a
 * MediaPlayer, while handling audio focus and a Bluetooth SCO link. start posts SpeechRunner to
 * the handler; it re-posts itself every 200 ms and reads the shared fields here: items,
 * currentUtteranceId with completedUtterances, soundState and lastActiveTime. setTtsEngine has to
 * be called before anything is spoken, since the runner treats a null engine as busy. stop and
 * abort drop the items and cut off current output, and onUtteranceCompleted marks utterances done
 * from the engine's callback.
 */
package audio.speech;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Handler;
import android.speech.tts.TextToSpeech;

import com.google.android.apps.scout.DebugLog;
import com.google.android.apps.scout.util.ScoHelper;
import com.google.android.apps.scout.util.ScoCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Speech queue encapsulation.
 */
public final class SpeechQueue implements TextToSpeech.OnUtteranceCompletedListener, ScoCallback {
    /**
     * When true, the runner waits while SCO is pending, and isBlocked treats an unavailable SCO
     * link as blocking.
     */
    boolean requiresBluetooth;

    /**
     * Id of the last utterance handed to TTS; the runner waits until it appears in
     * completedUtterances. null means nothing is awaited.
     */
    String currentUtteranceId;
    SoundState soundState;
    MediaPlayer mediaPlayer;
    /**
     * Synchronized because the TTS completion callback adds to it while the runner reads it.
     */
    Set<String> completedUtterances;

    SpeechCallback callback = null;

    Context context;
    Handler handler;
    SpeechRunner runner;
    /**
     * Head is item 0; the runner removes it right after starting it, and clearQueue, abort and
     * isBlocked handling empty it.
     */
    List<SpeechItem> items;
    AudioManager audioManager;
    ScoHelper scoHelper;

    /**
     * Only the latest sound task; playSound replaces it and abort cancels it.
     */
    private AsyncTask<Void, Void, Void> playTask;

    /**
     * 0 while the runner sees busy output or pending items, and after it reports onSilence. Otherwise
     * it holds the time the queue went idle. isIdle is true only at 0.
     */
    long lastActiveTime;

    TextToSpeech tts;
    FileCache cache;

    private boolean stopped = false;

    public SpeechQueue(Context context, FileCache cache, SpeechCallback callback,
                       Handler handler) {
        this.context = context;
        this.cache = cache;
        this.callback = callback;
        this.handler = handler;
        items = new ArrayList<>();
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        scoHelper = new ScoHelper(context);
        scoHelper.setListener(this);
        runner = new SpeechRunner(this);
        mediaPlayer = new MediaPlayer();
        soundState = new SoundState();
        completedUtterances = Collections.synchronizedSet(new HashSet<>());
    }

    public void start() {
        DebugLog.debugWithTag("audioqueue", "Starting");

        // Seeds the idle timer: with no items, the runner reports onSilence about 3 s after start.
        lastActiveTime = System.currentTimeMillis();
        scoHelper.startListening();
        // Removing first means a repeated start leaves only one runner loop posted.
        handler.removeCallbacks(runner);
        handler.post(runner);
    }

    public void setTtsEngine(TextToSpeech ttsEngine) {
        DebugLog.debugWithTag("audioqueue", "Setting TTS engine.");
        tts = ttsEngine;
        tts.setOnUtteranceCompletedListener(this);
    }

    public void enqueueSpeech(String text) {
        DebugLog.debugWithTag("audioqueue",
                "Scheduling speech: " + text);
        SpeechItem item = new SpeechItem();
        item.type = SpeechType.TEXT;
        item.text = text;
        // Only appends; output starts on a later runner tick.
        items.add(item);
    }

    public boolean isAvailable(boolean caller) {
        return true;
    }

    public void stop() {
        DebugLog.debugWithTag("audioqueue", "Stopping");
        clearQueue();
        abort();
        scoHelper.stopListening();
        // Focus is released unconditionally here, while the runner releases it only when SCO is
        // inactive.
        audioManager.abandonAudioFocus(null);
        // Ends the runner's self-re-posting loop until start is called again.
        handler.removeCallbacks(runner);
    }

    public void clearQueue() {
        DebugLog.debugWithTag("audioqueue", "Clearing.");
        items.clear();
    }

    public void abort() {
        DebugLog.debugWithTag("audioqueue", "Aborting");

        // onSilence is sent here only when lastActiveTime is 0. Abort then sets it to now, so the
        // runner's 3 s idle count starts afresh.
        if (callback != null && isIdle()) {
            callback.onSilence();
        }

        items.clear();

        // Cancelling interrupts the task's path wait, and reset stops any sound the player is
        // already playing.
        if (playTask != null) {
            playTask.cancel(true);
            playTask = null;
            soundState.playing = false;
            mediaPlayer.reset();
        }
        if (tts != null) {
            tts.stop();
        }

        // Clearing the id too stops the runner from waiting for an utterance that tts.stop cut
        // short.
        completedUtterances.clear();
        currentUtteranceId = null;
        lastActiveTime = System.currentTimeMillis();
    }

    public boolean isIdle() {
        return lastActiveTime == 0;
    }

    final void playSound(Context context, String path, int streamType) {
        // The old task is cancelled but the player is not reset here; PlaySoundTask resets it
        // before setting the new source.
        if (playTask != null) {
            playTask.cancel(true);
            playTask = null;
        }

        // Set before the task starts so the runner waits. The task, a MediaPlayer listener or
        // abort clears it.
        soundState.playing = true;
        playTask = new PlaySoundTask(this, path, streamType).execute(new Void[0]);
    }

    final boolean isBlocked() {
        // As isAvailable returns true, this is true only when not stopped, Bluetooth is required
        // and SCO reports unavailable.
        return !stopped && (!isAvailable(false)
                || requiresBluetooth && isAvailable(false) && scoHelper.isUnavailable());
    }

    @Override
    public void onScoEvent() {
        DebugLog.debugWithTag("audioqueue", "Media button pressed.");
    }

    @Override
    public void onUtteranceCompleted(String utteranceId) {
        DebugLog.debugWithTag("audioqueue",
                "Completed " + utteranceId);
        // The runner looks up currentUtteranceId in this set to tell when the spoken item has
        // ended.
        completedUtterances.add(utteranceId);
    }
}
