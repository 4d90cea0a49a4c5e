/*
 * Broadcast receiver bound to one SpeechActivity. Any intent it receives finishes that activity;
 * the action and extras are never read.
 */
package com.google.android.apps.fieldtrip.wear;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Closes the speech screen when the main device has stopped speaking.
 */
final class StopSpeechReceiver extends BroadcastReceiver {

    final SpeechActivity activity;

    StopSpeechReceiver(SpeechActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.finish();
    }
}
