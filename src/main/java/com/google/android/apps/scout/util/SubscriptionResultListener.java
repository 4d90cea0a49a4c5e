/*
 * Receives the result of the single subscriptions.set batch sent by ScoutRpc.setSubscriptions. A
 * non-null first result clears the feed sync timestamp only if it still equals the value read
 * before sending, then calls onResult(null). An empty or null batch, or a call error, goes to
 * onEmpty.
 */
package com.google.android.apps.scout.util;

import android.content.Context;

import com.google.android.apps.scout.DebugLog;

import rpc.KeyValue;
import rpc.ResultListener;
import rpc.RpcException;

final class SubscriptionResultListener implements ResultListener {

    final JsonArrayCallback callback;
    final KeyValue request;
    final Context context;
    final long timestamp;

    SubscriptionResultListener(JsonArrayCallback callback, KeyValue request, Context context,
            long timestamp) {
        this.callback = callback;
        this.request = request;
        this.context = context;
        this.timestamp = timestamp;
    }

    @Override
    public void reportResult(Object[] objects) {
        if (objects == null || objects.length == 0) {
            DebugLog.errorWithTag("rpc", "Invalid result data.");
            callback.onEmpty();
        } else {
            boolean success;
            if (request == null) {
                success = false;
            } else {
                success = objects[0] != null;
            }
            if (success) {
                DebugLog.debugWithTag("rpc", "setSubscriptions call was sent successfully.");
                // Passing the pre-send timestamp keeps a selection saved while the request was in
                // flight marked for the next sync.
                ScoutPreferences.clearSyncTimestamp(context, timestamp);
                callback.onResult(null);
            }
        }
    }

    @Override
    public void reportError(int i, RpcException e) {
        DebugLog.warnWithTagAndThrowable("rpc", "Call failed.", e);
        callback.onEmpty();
    }

}
