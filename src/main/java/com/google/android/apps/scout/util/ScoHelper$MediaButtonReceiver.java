package com.google.android.apps.scout.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;

/**
 * A broadcast receiver that handles media button events delivered as
 * call button broadcasts.
 */
public class ScoHelper$MediaButtonReceiver extends BroadcastReceiver {
    ScoHelper scoHelper;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("ScoHelper", "Media button intent received.");

        int action;
        int keyCode;

        String intentAction = intent.getAction();

        // Only call-button broadcasts are handled; anything else is just logged.
        if (intentAction.equals(Intent.ACTION_CALL_BUTTON)) {
            KeyEvent event = (KeyEvent) intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            if (event == null) {
                Log.d("ScoHelper", "No key event extra.");
                return;
            }

            // Only the key-down of the headset hook fires the callback, so one press triggers it
            // once. The matching key-up falls to the else branch and is only logged. scoHelper
            // must be assigned before such a press arrives.
            if (event.getAction() == KeyEvent.ACTION_DOWN &&
                event.getKeyCode() == KeyEvent.KEYCODE_HEADSETHOOK) {

                Log.d("ScoHelper", "Media button pressed.");

                if (scoHelper.listener != null) {
                    scoHelper.listener.onScoEvent();
                }

                // We caught the event here, so don't broadcast it out to other
                // apps.
                abortBroadcast();

            } else {
                action = event.getAction();
                Log.d("ScoHelper", "Event action: " + action);

                keyCode = event.getKeyCode();
                Log.d("ScoHelper", "Event key code: " + keyCode);
            }
        } else {
            Log.d("ScoHelper", "Invalid action.");
        }
    }
}
