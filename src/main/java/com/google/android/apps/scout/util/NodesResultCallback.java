/*
 * Turns the result of a connected-nodes query into a call on a NodesListener. On success it
 * collects the node IDs and passes them to onNodesReceived; otherwise it passes the status code to
 * onError. WearableUtils.getConnectedNodes installs it.
 */
package com.google.android.apps.scout.util;

import com.google.android.apps.scout.DebugLog;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.common.base.Joiner;

import java.util.Collection;
import java.util.HashSet;

/**
 * Callback invoked when list of connected nodes has been retrieved.
 */
final class NodesResultCallback implements ResultCallback<NodeApi.GetConnectedNodesResult> {
  final NodesListener listener;

  NodesResultCallback(NodesListener listener) {
    this.listener = listener;
  }

  @Override
  public void onResult(NodeApi.GetConnectedNodesResult result) {
    if (result.getStatus().isSuccess()) {
      // A HashSet drops duplicate IDs and does not keep the order of the nodes.
      Collection<String> nodes = new HashSet<String>();
      for (Node node : result.getNodes()) {
        nodes.add(node.getId());
      }
      DebugLog.debugWithTag("wearable",
          "Connected devices: " + Joiner.on(",").join(nodes));
      listener.onNodesReceived(nodes);
    } else {
      DebugLog.warnWithTag("wearable",
          "Unable to get list of nodes. Status code " + result.getStatus().getStatusCode());
      listener.onError(result.getStatus().getStatusCode());
    }
  }
}
