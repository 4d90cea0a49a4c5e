/*
 * Receives the IDs of connected nodes, or a status code on failure.
 */
package com.google.android.apps.scout.util;

import java.util.Collection;

public interface NodesListener {
  void onNodesReceived(Collection<String> nodes);

  void onError(int errorCode);
}
