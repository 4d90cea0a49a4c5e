/*
 * Handles the answer to a request for the connected wearable nodes on behalf of one
 * NodeConnectTask, and passes the outcome to that task's controller. On success the node ids are
 * stored on the controller before the start message goes out. On error the call is logged with its
 * status code and the controller is released.
 */
package app.notify;

import com.google.android.apps.scout.DebugLog;
import com.google.android.apps.scout.util.NodesListener;

import java.util.Collection;

final class ReadAloudNodeListCallback implements NodesListener {

  final NodeConnectTask connectTask;

  ReadAloudNodeListCallback(NodeConnectTask connectTask) {
    this.connectTask = connectTask;
  }

  @Override
  public void onError(int statusCode) {
    DebugLog.warnWithTag(
        "read_aloud",
        "Failed to get connected wearable nodes. Status code " + statusCode);
    // On failure nodeIds stays null and the controller is released.
    connectTask.controller.release();
  }

  @Override
  public void onNodesReceived(Collection<String> nodeIds) {
    // Must be set before sendStartMessage, which sends to these nodes. The later stop message
    // reuses the same collection.
    connectTask.controller.nodeIds = nodeIds;
    connectTask.controller.sendStartMessage();
  }

}
