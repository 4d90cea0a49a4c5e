/*
 * Handles a MediaPlayer error during a PlaySoundTask playback by logging the codes, clearing the
 * owner queue's playing flag so the runner stops waiting, and closing the stream behind the
 * player's data source.
 */
package audio.speech;

import android.media.MediaPlayer;

import com.google.android.apps.scout.DebugLog;

import java.io.FileInputStream;
import java.io.IOException;

final class ErrorListener implements MediaPlayer.OnErrorListener {
    final FileInputStream stream;
    final PlaySoundTask task;

    ErrorListener(PlaySoundTask playSoundTask, FileInputStream fileInputStream) {
        task = playSoundTask;
        stream = fileInputStream;
    }

    @Override
    public boolean onError(MediaPlayer player, int what, int extra) {
        DebugLog.warnWithTag("audioqueue",
                "Failed playing sound. Error: " + what + "/" + extra);
        task.owner.soundState.playing = false;

        try {
            stream.close();
        } catch (IOException ignored) {
        }
        // Returning true marks the error as handled, so the player does not also call its
        // completion listener.
        return true;
    }
}
