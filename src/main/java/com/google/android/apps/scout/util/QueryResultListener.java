package com.google.android.apps.scout.util;

import com.google.android.apps.scout.DebugLog;

import org.json.JSONObject;

import rpc.Callback;
import rpc.RpcException;

/**
 * Listens for response to query RPC.
 */
final class QueryResultListener implements Callback {

    final JsonObjectCallback listener;

    /**
     * @param listener notified when the RPC result is received
     */
    QueryResultListener(JsonObjectCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onResult(Object data) {
        // A null result is logged and reaches the listener as onEmpty.
        if (data == null) {
            DebugLog.errorWithTag("rpc", "Invalid result data.");
            listener.onEmpty();
        } else {
            JSONObject response = (JSONObject) data;
            listener.onResult(response);
            DebugLog.debugWithTag("rpc", "Query was sent successfully.");
        }
    }

    @Override
    public void onError(RpcException e) {
        DebugLog.warnWithTagAndThrowable("rpc", "Call failed.", e);
        // Failures reach the listener as onEmpty, the same signal as no data.
        listener.onEmpty();
    }

}
