/*
 * Handles push messages and registration callbacks from the messaging service. A message's
 * "message" extra picks the action. "sync" requests a sync. "flush" invalidates the feed caches
 * and zeroes the account's two sync timestamps before requesting a sync. Any other value is only
 * logged. Registering and unregistering both lead to the same registration update.
 */
package com.google.android.apps.scout;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.apps.scout.content.ProviderUtils;
import com.google.android.apps.scout.services.TaskService;
import com.google.android.apps.scout.util.ScoutPreferences;
import com.google.android.gcm.GCMBaseIntentService;

public class GCMIntentService extends GCMBaseIntentService {

    public GCMIntentService() {
        super("YOUR_GCM_SENDER_ID");  // aka sender id.
    }

    /**
     * The timestamps are keyed by the saved account name. They are zeroed before requestSync, so
     * the sync it asks for sees them already reset.
     */
    private void resetCaches() {
        String accountName = ScoutPreferences.getAccount(this);
        ScoutApplication app = ScoutApplication.from(this);
        ProviderUtils feedStore = app.getProviderUtils();
        feedStore.invalidateCaches();
        // Lower last sync time.
        ScoutPreferences.setLastSyncTime(this, accountName, 0L);
        // Lower last notifications sync time.
        ScoutPreferences.setServerSyncTime(this, accountName, 0L);
        // Sync
        TaskService.requestSync(this);
    }

    @Override
    protected void onMessage(Context context, Intent intent) {
        DebugLog.debugWithTag("GCMBaseIntentService", "onMessage");
        Bundle extras = intent.getExtras();
        String message = extras.getString("message");
        // A missing message and an empty one are treated alike.
        if (TextUtils.isEmpty(message)) {
            DebugLog.warn("Required message is missing.");
        } else {
            if ("sync".equals(message)) {
                // Server has sent a sync ping, perform the full sync
                DebugLog.debugWithTag("GCMBaseIntentService", "Sync messaging request received.");
                TaskService.requestSync(this);
            } else if ("flush".equals(message)) {
                DebugLog.debugWithTag("GCMBaseIntentService", "Flush messaging request received.");
                resetCaches();
            } else {
                DebugLog.debugWithTag("GCMBaseIntentService", "Unknown message " + message);
            }
        }
    }

    @Override
    protected void onError(Context context, String errorId) {
        DebugLog.debugWithTag("GCMBaseIntentService", "onError: " + errorId);
    }

    @Override
    protected void onRegistered(Context context, String regId) {
        DebugLog.debugWithTag("GCMBaseIntentService", "onRegistered: " + regId);
        TaskService.updateRegistration(this);
    }

    @Override
    protected void onUnregistered(Context context, String regId) {
        DebugLog.debugWithTag("GCMBaseIntentService", "onUnregistered");
        TaskService.updateRegistration(this);
    }
}
