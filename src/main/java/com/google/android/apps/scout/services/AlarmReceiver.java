/*
 * Receives the alarm broadcast scheduled by BootReceiver and starts TaskService through
 * WakelockIntentService.startWakelockService, passing the intent's extras along.
 */
package com.google.android.apps.scout.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.apps.scout.DebugLog;

public class AlarmReceiver extends BroadcastReceiver {
    private static final String TAG = "AlarmReceiver";

    @Override
    public void onReceive(final Context context, final Intent intent) {
        DebugLog.debugWithTag(TAG, "onReceive");

        WakelockIntentService.startWakelockService(context, TaskService.class, intent.getExtras());
    }
}
