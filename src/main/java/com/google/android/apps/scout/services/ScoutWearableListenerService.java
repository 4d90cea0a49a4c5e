/*
 * Handles messages from connected wearable nodes. A /start/exploring message prepares the API
 * client, building it if absent, requests the connected node IDs and records an analytics event. A
 * /speech/stop message rebroadcasts a stop-reading intent. requestExploreLocation finds the best
 * location for the selected account and starts a CardLoadTask that runs a RECOMMENDED card search
 * around it. When there is no account or no location, the clients are torn down, and a no-location
 * message is sent to the nodes when the location is missing. apiClient, nodeIds and locationClient
 * are shared across these callbacks, and disconnectClients clears all three.
 */
package com.google.android.apps.scout.services;

import android.accounts.Account;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;

import com.google.analytics.tracking.android.n_2;
import com.google.android.apps.scout.DebugLog;
import com.google.android.apps.scout.content.FilterType;
import com.google.android.apps.scout.content.NotificationQuery;
import com.google.android.apps.scout.content.QueryFilter;
import com.google.android.apps.scout.content.RpcCardProvider;
import com.google.android.apps.scout.util.WearableUtils;
import com.google.android.apps.scout.util.LocationUtil;
import com.google.android.apps.scout.util.ScoutPreferences;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.WearableListenerService;

import java.util.Collection;
import java.util.concurrent.TimeUnit;

public class ScoutWearableListenerService extends WearableListenerService
        implements com.google.android.gms.common.c_2 ,
        com.google.android.gms.common.d_2 {
    com.google.android.gms.location.d_2 locationClient;
    GoogleApiClient apiClient;
    /**
     * The target list for outgoing messages. disconnectClients sets it to null.
     */
    Collection<String> nodeIds;

    /**
     * Builds and connects the apiClient if needed, then requests the connected nodes.
     */
    private void connectApiClient() {
        if (apiClient == null) {
            apiClient = WearableUtils.buildApiClient(this, null);
        }
        if (!apiClient.d()) {
            com.google.android.gms.common.a_2 result = apiClient.a(10L, TimeUnit.SECONDS);
            // On failure the method logs the error code and returns before the node lookup. The
            // client is kept, not torn down.
            if (!result.b()) {
                final int errorCode = result.c();
                DebugLog.warnWithTag("wearable", "Unable to connect to google api client. Error code " + errorCode);
                return;
            }
        }
        // A NodeIdsListener holding this service receives the result of the node lookup.
        WearableUtils.getConnectedNodes(apiClient, new NodeIdsListener(this));
    }

    private void loadCards(Account account, Location location) {
        DebugLog.debugWithTag("wearable", "Loading cards.");
        RpcCardProvider cardProvider = new RpcCardProvider(this, account);

        // RECOMMENDED is none of SAVED, RECENT or ID, so RpcCardProvider runs a remote search with
        // no publisher or category.
        QueryFilter filter = new QueryFilter(FilterType.RECOMMENDED, null);
        // RpcCardProvider copies the reply's radius into the result and falls back to this 500
        // when the reply has none.
        final double serverRadius = 500.0;
        NotificationQuery query = new NotificationQuery()
                .setCenterLat(location.getLatitude())
                .setCenterLng(location.getLongitude())
                .setRadius(serverRadius)
                .setQueryFilter(filter)
                .setAutoExpandSearch(true)
                .setLimit(100)
                .setMinCount(5);

        // A Handler built with no arguments uses the calling thread's Looper, and it is handed to
        // the task.
        Handler main = new Handler();
        new CardLoadTask(this, cardProvider, query, location, main).execute();
    }

    private void trackExploreAnalytics() {
        try {
            // Any failure while tracking is logged and swallowed, so exploring goes on.
            n_2.a().a(this);
            n_2.b().a("Application", "Explore", "", 1l);
        } catch (Exception ex) {
            DebugLog.errorWithTagAndThrowable("wearable", "Unexpected error while tracking analytics.", ex);
        }
    }

    /**
     * Each client's c() runs only when its d() check passes. Both client fields and nodeIds end up
     * null either way, so a later connectApiClient builds a new API client.
     */
    final void disconnectClients() {
        if (apiClient != null) {
            if (apiClient.d()) {
                apiClient.c();
            }
            apiClient = null;
        }
        nodeIds = null;
        if (locationClient != null) {
            if (locationClient.d()) {
                locationClient.c();
            }
            locationClient = null;
        }
    }

    final void requestExploreLocation() {
        final Account account = ScoutPreferences.getSelectedAccount(this);
        // Without an account nothing is loaded and no message is sent to the nodes, unlike the
        // no-location case below.
        if(account == null) {
            DebugLog.warnWithTag("wearable", "No account selected.");
            disconnectClients();
            return;
        }

        Location location = getBestLocation();
        if (location == null) {
            DebugLog.warnWithTag("wearable", "No location available.");
            // The message is sent before disconnectClients, because that call sets to null the
            // apiClient and nodeIds this send uses.
            WearableUtils.sendMessage(apiClient, "/exploring/nolocation", nodeIds, new byte[0]);
            disconnectClients();
            return;
        }

        loadCards(account, location);
    }

    private void sendStopSpeech() {
        DebugLog.debugWithTag("wearable", "Broadcasting stop speech.");
        sendBroadcast(new Intent("com.google.android.apps.scout.action.READ_STOP"));
    }

    /**
     * When the client gives no location, this falls back to LocationUtil's last-known location
     * from the platform LocationManager. The result can still be null.
     */
    private Location getBestLocation() {
        Location location = locationClient.a();

        if (location == null) {
            DebugLog.warnWithTag("wearable", "Fused location unavailable. Getting location from Android's location manager.");
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            if(locationManager != null) {
                location = LocationUtil.getBestLastLocation(this, locationManager);
            }
        }

        return location;
    }

    @Override
    public void a(Bundle bundle) {
        DebugLog.debugWithTag("wearable", "Location services connected.");
        requestExploreLocation();
    }

    @Override
    public void b() {
        DebugLog.debugWithTag("wearable", "Location services disconnected.");
    }

    @Override
    public void a(com.google.android.gms.common.a_2 result) {
        DebugLog.warnWithTag("wearable", "Connecting to location services failed: " + result);
        // The finished message goes out before disconnectClients sets apiClient and nodeIds to
        // null.
        WearableUtils.sendMessage(apiClient, "/exploring/finished", nodeIds, new byte[0]);
        disconnectClients();
    }

    @Override
    public void a(com.google.android.gms.wearable.j_2 messageEvent) {
        super.a(messageEvent);
        DebugLog.debugWithTag("wearable", "Received message " + messageEvent.a()
                                    + " from node " + messageEvent.b());
        // Paths other than these two are only logged.
        if ("/start/exploring".equals(messageEvent.a())) {
            connectApiClient();
            trackExploreAnalytics();
        } else if ("/speech/stop".equals(messageEvent.a())) {
            sendStopSpeech();
        }
    }
}
