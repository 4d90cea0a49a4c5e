/*
 * Wraps the Wearable API of Google Play services. A caller builds a client with buildApiClient and
 * connects it; onReady runs once the client is connected. The client then goes to
 * getConnectedNodes, which reports node IDs through a NodesListener, and sendMessage sends to
 * those IDs. Results arrive asynchronously through NodesResultCallback and SendResultCallback, and
 * these methods return nothing to wait on.
 */
package com.google.android.apps.scout.util;

import android.content.Context;

import com.google.android.apps.scout.DebugLog;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Wearable;

import java.util.Collection;
import java.util.concurrent.TimeUnit;

public final class WearableUtils {

  /**
   * Builds a GoogleApiClient for the Wearable API. The returned client is
   * ready to connect.
   *
   * @param context Context used to build the client.
   * @param onReady Runnable to run after client is connected.
   */
  public static GoogleApiClient buildApiClient(Context context, Runnable onReady) {
    // The client is only built here; the caller still has to connect it before onReady can run.
    return new GoogleApiClient.Builder(context)
        .addConnectionCallbacks(new ConnectionCallbacks(onReady))
        .addOnConnectionFailedListener(new ConnectionFailedListener())
        .addApi(Wearable.API)
        .build();
  }

  /**
   * Retrieves list of nodes connected to this device asynchronously. The list
   * of node ids is passed to {@code listener}.
   *
   * @param client A GoogleApiClient.
   * @param listener Listener to notify when result is ready.
   */
  public static void getConnectedNodes(GoogleApiClient client, NodesListener listener) {
    DebugLog.debugWithTag("wearable", "Getting connected nodes.");
    // If no result arrives within 10 seconds, the callback receives an unsuccessful timeout
    // status, which reaches the listener's onError.
    Wearable.NodeApi.getConnectedNodes(client)
        .setResultCallback(new NodesResultCallback(listener), 10, TimeUnit.SECONDS);
  }

  /**
   * Sends message to the given nodes.
   *
   * @param client GoogleApiClient.
   * @param message String identifying the message.
   * @param nodes Nodes to send message to.
   * @param data Payload.
   */
  public static void sendMessage(
      GoogleApiClient client, String message, Collection<String> nodes, byte[] data) {
    // Sending needs a connected client. Otherwise nothing is sent and only a warning is logged.
    if (client == null || !client.isConnected()) {
      DebugLog.warnWithTag("wearable",
          "Play services not ready. Unable to send message " + message);
      return;
    }
    DebugLog.debugWithTag("wearable",
            "Sending message " + message + " to " + nodes.size() + " node(s).");

    // Each node gets its own send and its own callback; an empty collection sends nothing.
    for (String node : nodes) {
      Wearable.MessageApi
          .sendMessage(client, node, message, data)
          .setResultCallback(new SendResultCallback(message, node));
    }
  }
}
