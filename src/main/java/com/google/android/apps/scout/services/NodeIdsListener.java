/*
 * Receives the connected wearable node ids for ScoutWearableListenerService and moves the service
 * on to getting a location. It creates the service's LocationClient on first use, then either
 * connects it or, if it is already connected, requests an explore location at once. A node lookup
 * error disconnects the service's clients.
 */
package com.google.android.apps.scout.services;

import com.google.android.apps.scout.DebugLog;
import com.google.android.apps.scout.util.NodesListener;
import com.google.android.gms.location.LocationClient;

import java.util.Collection;

final class NodeIdsListener implements NodesListener {
  final ScoutWearableListenerService service;

  NodeIdsListener(ScoutWearableListenerService service) {
    this.service = service;
  }

  @Override
  public void onError(int statusCode) {
    DebugLog.warnWithTag("wearable", "Unable to determine connected nodes.");
    service.disconnectClients();
  }

  @Override
  public void onNodesReceived(Collection<String> nodeIds) {
    DebugLog.debugWithTag("wearable", "Got node ids.");
    // CardLoadTask later sends its finished and error messages to these ids.
    service.nodeIds = nodeIds;

    if (service.locationClient == null) {
      service.locationClient = new LocationClient(service, service, service);
    }
    // Connect first; once connected, request the location right away.
    if (!service.locationClient.isConnected()) {
      service.locationClient.connect();
    } else {
      service.requestExploreLocation();
    }
  }
}
