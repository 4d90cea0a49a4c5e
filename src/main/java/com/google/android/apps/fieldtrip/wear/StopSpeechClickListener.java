/*
 * Click handler for one SpeechActivity. It calls the static showStopConfirmation with that
 * activity first and finish() second, so the confirmation is requested while the activity is still
 * running.
 */
package com.google.android.apps.fieldtrip.wear;

import android.view.View;

/**
 * Stop button of the speech screen: shows the confirmation and closes the screen, whose onStop
 * tells the main device to stop speaking.
 */
final class StopSpeechClickListener implements View.OnClickListener {

    final SpeechActivity activity;

    StopSpeechClickListener(SpeechActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        SpeechActivity.showStopConfirmation(activity);
        activity.finish();
    }
}
