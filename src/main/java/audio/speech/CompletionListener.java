/*
 * Ends one sound started by PlaySoundTask: when the MediaPlayer finishes, it clears the owner
 * queue's playing flag so the speech runner can move on, then closes the stream whose descriptor
 * fed the player.
 */
package audio.speech;

import android.media.MediaPlayer;

import com.google.android.apps.scout.DebugLog;

import java.io.FileInputStream;
import java.io.IOException;

final class CompletionListener implements MediaPlayer.OnCompletionListener {
    final PlaySoundTask task;
    final FileInputStream stream;

    CompletionListener(PlaySoundTask playSoundTask, FileInputStream fileInputStream) {
        task = playSoundTask;
        stream = fileInputStream;
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        DebugLog.debugWithTag("audioqueue", "Finished playing sound.");
        task.owner.soundState.playing = false;

        try {
            stream.close();
        } catch (IOException ignored) {
        }
    }
}
