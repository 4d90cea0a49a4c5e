/*
 * Tracks a Bluetooth SCO audio link through a ScoState value and forwards headset hook presses to
 * a ScoCallback. Callers call startListening to register the SCO state and call-button receivers,
 * requestSco to ask the AudioManager for SCO, then poll isPending, isActive and isUnavailable, and
 * finally stopListening to unregister and end the link. The state field and setState are
 * package-level, so other classes given this helper, such as the SCO state receiver, can update
 * them. A timeout is only detected when isPending is polled.
 */
package com.google.android.apps.scout.util;

import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.util.Log;
import android.view.KeyEvent;

/**
 * Helper class for handling SCO audio management.
 */
public class ScoHelper {
    private Context context;
    ScoCallback listener;
    private BroadcastReceiver scoReceiver = new ScoAudioStateReceiver(this);
    private MediaButtonReceiver mediaButtonReceiver = new MediaButtonReceiver();
    AudioManager audioManager;
    private BluetoothProfile.ServiceListener profileListener = null;
    ScoState state = ScoState.UNKNOWN;
    /**
     * Set only by requestSco and -1 until the first request; isPending measures its three-second
     * timeout from this value.
     */
    private long stateChangedTime = -1L;

    public ScoHelper(Context context) {
        this.context = context;
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // The receiver is created in a field initializer without a helper, so the back reference
        // has to be wired here before the receiver is registered.
        mediaButtonReceiver.scoHelper = this;

        // On platforms without BluetoothProfile this throws NoClassDefFoundError; the field then
        // stays null and construction carries on.
        try {
            this.profileListener = new ScoProfileListener(this);
        } catch (NoClassDefFoundError e) {
            Log.d("ScoHelper", "BluetoothProfile.ServiceListener not supported on this device.");
        }
    }

    void setState(ScoState state) {
        Log.d("ScoHelper", "Switching to state " + state.name());
        this.state = state;
    }

    final void requestSco() {
        Log.d("ScoHelper", "Requesting audio output via SCO.");
        setState(ScoState.PENDING);
        stateChangedTime = System.currentTimeMillis();
        audioManager.startBluetoothSco();
    }

    private void stopSco() {
        Log.d("ScoHelper", "Stopping audio output via SCO.");
        audioManager.stopBluetoothSco();
        // Gives back the focus taken when SCO connected.
        audioManager.abandonAudioFocus(null);
        setState(ScoState.DISCONNECTED);
    }

    public void startListening() {
        context.registerReceiver(scoReceiver, new IntentFilter("android.media.SCO_AUDIO_STATE_CHANGED"));
        context.registerReceiver(mediaButtonReceiver, new IntentFilter(Intent.ACTION_CALL_BUTTON));
    }

    public void setListener(ScoCallback listener) {
        this.listener = listener;
    }

    public void stopListening() {
        try {
            context.unregisterReceiver(scoReceiver);
            context.unregisterReceiver(mediaButtonReceiver);
        } catch (IllegalArgumentException e) {
            // The receiver wasn't registered.
            // Don't print a warning since that's perfectly harmless here.
        }
        // Stopping after unregistering means a PENDING, READY, TIMED_OUT or NOT_SUPPORTED state
        // ends as DISCONNECTED.
        stopIfActive();
    }

    public void stopIfActive() {
        // ATTEMPTING, NOT_AVAILABLE, DISCONNECTED and UNKNOWN are left as they are.
        if (this.state.equals(ScoState.PENDING) || this.state.equals(ScoState.READY) ||
            this.state.equals(ScoState.TIMED_OUT) || this.state.equals(ScoState.NOT_SUPPORTED)) {
            stopSco();
        }
    }

    public boolean isPending() {
        long now = System.currentTimeMillis();
        // A pending request times out after three seconds.
        long deadline = stateChangedTime + 3000L;

        // Polling has a side effect. For a request made at t=1000 ms, a call at t=4000 still sees
        // PENDING because the test is strict, while a call at t=4001 switches to TIMED_OUT and
        // returns false.
        if (state.equals(ScoState.PENDING) && now > deadline)
            setState(ScoState.TIMED_OUT);
        return state.equals(ScoState.ATTEMPTING) || state.equals(ScoState.PENDING);
    }

    /**
     * Unlike isPending, this does not check the timeout, so a stale PENDING counts as active until
     * isPending is polled.
     */
    public boolean isActive() {
        return state.equals(ScoState.ATTEMPTING) ||
               state.equals(ScoState.PENDING) ||
               state.equals(ScoState.READY);
    }

    public boolean isUnavailable() {
        return state.equals(ScoState.NOT_AVAILABLE) ||
               state.equals(ScoState.TIMED_OUT) ||
               state.equals(ScoState.NOT_SUPPORTED);
    }

    /**
     * A broadcast receiver that handles media button events delivered as
     * call button broadcasts.
     */
    public static class MediaButtonReceiver extends BroadcastReceiver {
        /**
         * Set by the owning ScoHelper's constructor; onReceive reads it when the hook key goes
         * down.
         */
        ScoHelper scoHelper;

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("ScoHelper", "Media button intent received.");

            int action;
            int keyCode;

            String intentAction = intent.getAction();

            if (intentAction.equals(Intent.ACTION_CALL_BUTTON)) {
                KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
                if (event == null) {
                    Log.d("ScoHelper", "No key event extra.");
                    return;
                }

                // Only the key-down of the headset hook fires the callback, so one press triggers it
                // once. The matching key-up falls to the else branch and is only logged.
                if (event.getAction() == KeyEvent.ACTION_DOWN &&
                    event.getKeyCode() == KeyEvent.KEYCODE_HEADSETHOOK) {

                    Log.d("ScoHelper", "Media button pressed.");

                    // The listener is optional; without one the press is still consumed below.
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
}
