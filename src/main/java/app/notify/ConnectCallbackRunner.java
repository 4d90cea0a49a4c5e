/*
 * Runnable handed to WearableUtils.buildApiClient; when run, it asks for the connected wearable
 * nodes and routes the answer to a NodeListCallback bound to the same NavigationStarter.
 */
package app.notify;

import com.google.android.apps.scout.util.WearableUtils;

final class ConnectCallbackRunner implements Runnable {

	final NavigationStarter owner;

	ConnectCallbackRunner(NavigationStarter owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		WearableUtils.getConnectedNodes(owner.apiClient,
				new NodeListCallback(this));
	}
}
