/*
 * Receives the outcome of the subscription save RPC; a returned array is ignored and only the
 * empty outcome is logged, so a failed save is never shown to the user.
 */
package com.google.android.apps.scout.settings;

import com.google.android.apps.scout.DebugLog;
import com.google.android.apps.scout.util.JsonArrayCallback;

import org.json.JSONArray;

/**
 * Callback for saving the backend notification subscriptions.
 */
final class SubscriptionSaveCallback implements JsonArrayCallback {
    final SubscriptionSaveTask task;

    SubscriptionSaveCallback(SubscriptionSaveTask task) {
        this.task = task;
    }

    @Override
    public void onResult(JSONArray result) {
    }

    @Override
    public void onEmpty() {
        DebugLog.debug("Saving subscription failed.");
    }
}
