/*
 * Creates a MediaPlayer for a sound resource on its own thread and attaches a
 * SoundCompletionListener. That listener releases the shared latch and the player when playback
 * ends. run returns right after starting playback, so the thread does not wait for the sound.
 */
package com.google.android.apps.scout.util;

import android.content.Context;
import android.media.MediaPlayer;

import java.util.concurrent.CountDownLatch;

/**
 * A thread that uses the media player to play a sound file.
 */
final class SoundPlayerThread extends Thread {
    final Context context;
    final int resId;
    final CountDownLatch latch;

    SoundPlayerThread(Context context, int resId, CountDownLatch latch) {
        this.context = context;
        this.resId = resId;
        this.latch = latch;
    }

    @Override
    public void run() {
        MediaPlayer player = MediaPlayer.create(context, resId);
        player.setOnCompletionListener(new SoundCompletionListener(this, player));
        player.start();
    }
}
