/*
 * Logs connection events for a Wearable GoogleApiClient. Once the client reports it is connected,
 * it runs the supplied Runnable; a null Runnable is allowed and simply skipped.
 */
package com.google.android.apps.scout.util;

import android.os.Bundle;

import com.google.android.apps.scout.DebugLog;
import com.google.android.gms.common.api.GoogleApiClient;

final class ConnectionCallbacks implements GoogleApiClient.ConnectionCallbacks {

  final Runnable callback;

  ConnectionCallbacks(Runnable callback) {
    this.callback = callback;
  }

  @Override
  public void onConnectionSuspended(int cause) {
    DebugLog.debugWithTag("wearable", "onConnectionSuspended: " + cause);
  }

  @Override
  public void onConnected(Bundle bundle) {
    DebugLog.debugWithTag(
        "wearable", "GoogleApiClient.onConnected with hint " + bundle);
    if (callback != null) {
      callback.run();
    }
  }
}
