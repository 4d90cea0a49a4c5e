/*
 * Logs whether sending one message to one node succeeded, including the status code on failure.
 * WearableUtils.sendMessage creates one per destination node, and nothing is reported back to the
 * caller.
 */
package com.google.android.apps.scout.util;

import com.google.android.apps.scout.DebugLog;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.MessageApi;

/**
 * Callback invoked when a message was sent to a device.
 */
final class SendResultCallback implements
    ResultCallback<MessageApi.SendMessageResult> {
  final String message;
  final String nodeId;

  SendResultCallback(String message, String nodeId) {
    this.message = message;
    this.nodeId = nodeId;
  }

  @Override
  public void onResult(MessageApi.SendMessageResult result) {
    if (result.getStatus().isSuccess()) {
      DebugLog.debugWithTag("wearable",
          "Successfully sent message " + message + " to device " + nodeId + ".");
    } else {
      DebugLog.errorWithTag("wearable", "Failed to send message " + message
          + " to device " + nodeId + ", status code " + result.getStatus().getStatusCode() + ".");
    }
  }
}
