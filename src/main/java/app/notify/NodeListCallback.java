/*
 * Receives the connected-node lookup for the NavigationStarter reached through the
 * ConnectCallbackRunner. On success it records the nodes so that start sends to the wearables. On
 * failure nodeIds stays unset, so start navigates on the handheld. Both paths then disconnect the
 * client.
 */
package app.notify;

import com.google.android.apps.scout.DebugLog;
import com.google.android.apps.scout.util.NodesListener;

import java.util.Collection;

final class NodeListCallback implements NodesListener {

	final ConnectCallbackRunner owner;

	NodeListCallback(ConnectCallbackRunner owner) {
		this.owner = owner;
	}

	@Override
	public void onError(int statusCode) {
		DebugLog.warnWithTag("navigation",
				"Failed to get connected wearable nodes. Status code "
						+ statusCode);
		// Start navigation on a handheld device.
		owner.owner.start(owner.owner.cardId);
		owner.owner.disconnect();
	}

	@Override
	public void onNodesReceived(Collection<String> nodeIds) {
		owner.owner.nodeIds = nodeIds;
		owner.owner.start(owner.owner.cardId);
		owner.owner.disconnect();
	}
}
