/*
 * Ends a playSound wait. When playback completes, it releases the thread's latch, which unblocks
 * AppUtils.playSound, and frees the MediaPlayer.
 */
package com.google.android.apps.scout.util;

import android.media.MediaPlayer;

/**
 * Triggered when a sound player completes playing a sound.
 */
final class SoundCompletionListener implements MediaPlayer.OnCompletionListener {
    final SoundPlayerThread soundThread;
    final MediaPlayer player;

    SoundCompletionListener(SoundPlayerThread soundThread, MediaPlayer player) {
        this.soundThread = soundThread;
        this.player = player;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        soundThread.latch.countDown();
        player.release();
    }
}
