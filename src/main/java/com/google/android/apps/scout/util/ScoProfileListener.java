package com.google.android.apps.scout.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.util.Log;

/**
 * A listener for determining if Bluetooth SCO is available by checking the connected devices of the
 * profile proxy once it has been connected.
 */
final class ScoProfileListener implements BluetoothProfile.ServiceListener {
    private final ScoHelper scoHelper;

    ScoProfileListener(ScoHelper scoHelper) {
        this.scoHelper = scoHelper;
    }

    @Override
    public void onServiceConnected(int profile, BluetoothProfile proxy) {
        // The proxy serves a single check and is closed below, whichever branch runs.
        if (proxy.getConnectedDevices().isEmpty()) {
            Log.d("ScoHelper", "No wireless headsets are connected.");
            scoHelper.setState(ScoState.NOT_AVAILABLE);
        } else {
            Log.d("ScoHelper", "A wireless headset is connected.");
            // SCO is requested only while the state is still ATTEMPTING. state must not be null
            // here.
            if (scoHelper.state.equals(ScoState.ATTEMPTING)) {
                scoHelper.requestSco();
            }
        }
        BluetoothAdapter.getDefaultAdapter().closeProfileProxy(profile, proxy);
    }

    @Override
    public void onServiceDisconnected(int profile) {
        // Losing the profile service is treated the same as having no headset connected.
        Log.d("ScoHelper", "No wirless headset is connected.");
        scoHelper.setState(ScoState.NOT_AVAILABLE);
    }
}
