/*
 * Starts navigation to a card's location, on a connected wearable if one is found and otherwise on
 * the handheld. The constructor connects a wearable API client, waiting up to ten seconds, and
 * hands it a ConnectCallbackRunner. That runner fetches the node list, and NodeListCallback stores
 * it in nodeIds and calls start. start either launches navigation locally or sends a "lat,lng"
 * message to the nodes, then cancels the card's notification and releases readyLatch. The caller
 * then uses awaitReady, which waits up to five seconds for that release and disconnects.
 */
package app.notify;

import android.content.Context;
import android.location.Location;

import com.google.android.apps.scout.DebugLog;
import com.google.android.apps.scout.ScoutApplication;
import com.google.android.apps.scout.content.Notification;
import com.google.android.apps.scout.content.ProviderUtils;
import com.google.android.apps.scout.util.AppUtils;
import com.google.android.apps.scout.util.NotificationHelper;
import com.google.android.apps.scout.util.WearableUtils;
import com.google.android.gms.common.api.GoogleApiClient;

import java.nio.charset.Charset;
import java.util.Collection;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public final class NavigationStarter {

	private Context context;
	private ProviderUtils providerUtils;
	/**
	 * Counted down once, by start; awaitReady blocks on it.
	 */
	private CountDownLatch readyLatch;

	/**
	 * Package-private so that the callback classes can read cardId and apiClient and write
	 * nodeIds.
	 */
	String cardId;
	Collection<String> nodeIds;
	GoogleApiClient apiClient;
	
	public NavigationStarter(Context context, String cardId) {
		this.context = context;
		this.cardId = cardId;
		connect();
	}
	
	private void sendLocation(Location location) {
		DebugLog.debugWithTag("navigation",
				"Sending start navigation message to wearable devices.");
		double lat = location.getLatitude();
		double lng = location.getLongitude();
		// The payload is latitude and longitude joined by a comma, for example 51.5,-0.12, encoded
		// as UTF-8.
		byte[] data = (lat + "," + lng).getBytes(Charset.forName("UTF-8"));
        WearableUtils.sendMessage(apiClient, "/navigation/start",
        		nodeIds, data);
	}
	
	private void connect() {
		// Created before the client is built, so a callback that runs during connect finds the
		// latch already there.
		readyLatch = new CountDownLatch(1);
		providerUtils = ScoutApplication.from(context).getProviderUtils();
		apiClient = WearableUtils.buildApiClient(context,
				new ConnectCallbackRunner(this));
		apiClient.blockingConnect(10, TimeUnit.SECONDS);
	}
	
	final void disconnect() {
		if (apiClient != null && apiClient.d()) {
			apiClient.c();
		}
	}
	
    public void awaitReady() {
        try {
        	// The timeout result is not examined, so disconnect runs whether or not start was
        	// reached within five seconds.
        	readyLatch.await(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
        	DebugLog.warnWithTagAndThrowable("navigation",
        			"Navigation interrupted.", e);
        }
        disconnect();
    }
    
    public void start(String cardId) {
		Notification card = providerUtils.getNotification(cardId);
		if (card != null) {
			// A null node list (never fetched) and an empty one both fall back to the handheld.
			if (nodeIds == null || nodeIds.isEmpty()) {
				DebugLog.debugWithTag("navigation",
						"Starting navigation for " + cardId
								+ " on handheld device.");
				AppUtils.launchNavigation(context,
						card.getLocation().getLocation(), false);
			} else {
				DebugLog.debugWithTag("navigation",
						"Starting navigation for " + cardId
								+ " on wearable device.");
				sendLocation(card.getLocation().getLocation());
			}
		} else {
			DebugLog.warnWithTag("navigation",
					"Card not found: " + cardId);
		}
		// Runs in both branches, so waiters are released even when the card is missing.
		NotificationHelper.cancelNotification(context, cardId);
		readyLatch.countDown();
    }
}
