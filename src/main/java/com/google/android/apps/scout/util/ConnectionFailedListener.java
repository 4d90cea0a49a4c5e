/*
 * Logs failed GoogleApiClient connections under the wearable tag, without retrying or notifying
 * anyone. WearableUtils attaches it to every client it builds.
 */
package com.google.android.apps.scout.util;

import com.google.android.apps.scout.DebugLog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Listens for connection failures between Android Wear and handheld.
 */
final class ConnectionFailedListener implements GoogleApiClient.OnConnectionFailedListener {
  @Override
  public void onConnectionFailed(ConnectionResult result) {
    DebugLog.warnWithTag("wearable", "onConnectionFailed: " + result);
  }
}
