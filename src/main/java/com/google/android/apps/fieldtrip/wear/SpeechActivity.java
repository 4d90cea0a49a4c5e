/*
 * Gives the wearable a screen with a stop button while speech plays. The button goes to
 * StopSpeechClickListener, and the broadcast that ScoutWearableListenerService sends on
 * "/speech/stop" goes to StopSpeechReceiver. showStopConfirmation opens the system confirmation
 * screen. The receiver is registered in onCreate and unregistered in onDestroy, and each onStop
 * sends "/speech/stop" to the paired device.
 */
package com.google.android.apps.fieldtrip.wear;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.wearable.activity.ConfirmationActivity;
import android.util.Log;
import android.view.View;

import com.nianticproject.scout.R;

/**
 * Activity which allows stopping speech from the wear.
 */
public class SpeechActivity extends WearActivity {

    private BroadcastReceiver stopSpeechReceiver = new StopSpeechReceiver(this);

    private View.OnClickListener stopButtonListener = new StopSpeechClickListener(this);

    /**
     * Shows a confirmation that the speech has been stopped.
     */
    static void showStopConfirmation(SpeechActivity activity) {
        Intent confirmationIntent = new Intent(activity, ConfirmationActivity.class);
        confirmationIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // 1 is the success animation
        confirmationIntent.putExtra("animation_type", 1);
        confirmationIntent.putExtra("message", activity.getString(R.string.stop_speech_message));
        activity.startActivity(confirmationIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("ft_wearable_speech", "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.speech_activity);

        View stopButton = findViewById(R.id.stop_speech_button);
        stopButton.setOnClickListener(stopButtonListener);

        IntentFilter stopFilter = new IntentFilter("com.google.android.apps.fieldtrip.wear.STOPSPEECH_EXPLORING");
        registerReceiver(stopSpeechReceiver, stopFilter);
    }

    @Override
    protected void onDestroy() {
        Log.d("ft_wearable_speech", "onDestroy");
        // This must pair with the registration in onCreate, because unregistering a receiver that
        // was never registered throws IllegalArgumentException.
        unregisterReceiver(stopSpeechReceiver);
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        Log.d("ft_wearable_speech", "onStop");
        // This runs whenever the screen stops being visible, not only after a button press, so
        // leaving the activity in any way also asks the paired device to stop speech.
        sendMessage("/speech/stop");
        super.onStop();
    }
}
