/*
 * Listens for telephony call state changes and stops the main activity's speech as soon as the
 * phone rings; every state, ringing or not, is still passed to the base listener.
 */
package com.google.android.apps.scout;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * Stops speech in the main activity when the phone starts ringing.
 */
final class CallStateListener extends PhoneStateListener {
    final MainActivity activity;

    CallStateListener(MainActivity mainActivity) {
        activity = mainActivity;
    }

    public void onCallStateChanged(int state, String incomingNumber) {
        if (state == TelephonyManager.CALL_STATE_RINGING) {
            activity.stopSpeech();
        }
        super.onCallStateChanged(state, incomingNumber);
    }

}
