/*
 * Plays one sound file for SpeechQueue on a background thread. Before the task runs, onPreExecute
 * asks the file cache for the path; a cached file sets path at once, otherwise PathCallback sets
 * it when the download reports code 0. doInBackground then polls for the path for up to 5 s,
 * points the queue's shared MediaPlayer at the file and starts it. ErrorListener or
 * CompletionListener later clear the queue's playing flag and close the stream.
 */
package audio.speech;

import android.os.AsyncTask;

import com.google.android.apps.scout.DebugLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

final class PlaySoundTask extends AsyncTask {
    final SpeechQueue owner;

    private String soundName;
    private int streamType;
    /**
     * Written on the thread running onPreExecute or by PathCallback, and read by the polling loop
     * on the worker thread; volatile makes each write visible to that loop.
     */
    volatile String path = null;

    public PlaySoundTask(SpeechQueue speechQueue, String soundName, int streamType) {
        super();
        owner = speechQueue;
        this.soundName = soundName;
        this.streamType = streamType;
    }

    private void requestPath() {
        DebugLog.debugWithTag("audioqueue",
                "Getting path for " + soundName);
        PathCallback callback = new PathCallback(this);
        // getPath returns null when the file has to be downloaded, and the callback fills path
        // later; the 5000 ms here matches the polling deadline in playSound.
        path = owner.cache.getPath(soundName, callback, 5000);
    }

    private void playSound() {
        try {
            try {
                long maxWait = System.currentTimeMillis() + 5000;
                // Checks every 200 ms, so a path is noticed up to 200 ms late and the wait ends
                // after about 5 s. An interrupt, as from cancel(true), ends it early with path
                // possibly still null.
                while (path == null && System.currentTimeMillis() < maxWait) {
                    Thread.sleep(200);
                }
            } catch (InterruptedException e) {
                DebugLog.warnWithTag("audioqueue", "getPath interrupted.");
            }

            if (path == null) {
                DebugLog.warnWithTag("audioqueue", "Get path timed out.");
                owner.soundState.playing = false;
            } else {
                DebugLog.debugWithTag("audioqueue",
                        "Playing " + path);
                // reset returns the shared player to idle, so a new data source can be set after
                // an earlier sound.
                owner.mediaPlayer.reset();
                File soundFile = new File(path);
                FileInputStream fis = new FileInputStream(soundFile);
                // The stream stays open during playback; the listeners close it when playback ends
                // or fails.
                owner.mediaPlayer.setDataSource(fis.getFD());
                owner.mediaPlayer.setAudioStreamType(streamType);
                owner.mediaPlayer.setOnErrorListener(new ErrorListener(this, fis));
                owner.mediaPlayer.setOnCompletionListener(new CompletionListener(this, fis));

                DebugLog.debugWithTag("audioqueue", "Preparing and playing sound.");
                owner.mediaPlayer.prepare();
                owner.mediaPlayer.start();
            }
        } catch (IllegalArgumentException e) {
            // Each failure clears playing, otherwise the runner would keep waiting on it.
            DebugLog.warnWithTagAndThrowable("audioqueue", "Failed playing sound.", e);
            owner.soundState.playing = false;
        } catch (IllegalStateException e) {
            DebugLog.warnWithTagAndThrowable("audioqueue", "Failed playing sound.", e);
            owner.soundState.playing = false;
        } catch (IOException e) {
            DebugLog.warnWithTagAndThrowable("audioqueue", "Failed playing sound.", e);
            owner.soundState.playing = false;
        }
    }

    public Void runPlayback(Void[] params) {
        playSound();
        return null;
    }

    @Override
    public Object doInBackground(Object[] params) {
        return runPlayback((Void[]) params);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        requestPath();
    }
}
