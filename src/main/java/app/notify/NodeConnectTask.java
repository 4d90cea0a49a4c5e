/*
 * Runnable given to the wearable API client; when run, it requests connected nodes through the
 * controller's client and hands them to ReadAloudNodeListCallback.
 */
package app.notify;

import com.google.android.apps.scout.util.WearableUtils;

final class NodeConnectTask implements Runnable {

  final ReadAloudController controller;

  NodeConnectTask(ReadAloudController controller) {
    this.controller = controller;
  }

  @Override
  public void run() {
    WearableUtils.getConnectedNodes(controller.apiClient, new ReadAloudNodeListCallback(this));
  }

}
