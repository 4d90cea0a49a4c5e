/*
 * Turns Bluetooth SCO audio state broadcasts into ScoHelper state changes. A connected state first
 * requests transient voice-call audio focus and then sets READY, an error sets NOT_SUPPORTED, and
 * any other state is only logged.
 */
package com.google.android.apps.scout.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.util.Log;

/**
 * BroadcastReceiver for listening to Bluetooth SCO audio state changes.
 */
final class ScoAudioStateReceiver extends BroadcastReceiver {
    private final ScoHelper scoHelper;

    ScoAudioStateReceiver(ScoHelper scoHelper) {
        this.scoHelper = scoHelper;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // An intent lacking the extra yields -2, which matches neither branch, so it changes
        // nothing.
        int state = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -2);
        Log.d("ScoHelper", "Received SCO audio state changed: " + state);
        if (state == AudioManager.SCO_AUDIO_STATE_CONNECTED) {
            scoHelper.audioManager.requestAudioFocus(null, AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            scoHelper.setState(ScoState.READY);
        } else if (state == AudioManager.SCO_AUDIO_STATE_ERROR) {
            scoHelper.setState(ScoState.NOT_SUPPORTED);
        }
    }
}
