/*
 * Ties a Wearable API client to the activity lifecycle: the client is built in onCreate, connected
 * in onStart and disconnected in onStop. Each connection asks for the connected nodes, and
 * onResult replaces nodeIds with them. Then it either calls startExploring or shows the connection
 * lost error. Subclasses override startExploring and call sendMessage and showError; sendMessage
 * depends on nodeIds having been filled by an earlier onResult.
 */
package com.google.android.apps.fieldtrip.wear;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Base of the watch screens. While the screen is started it is connected to the main device:
 * once the main device's node is known, startExploring() runs and sendMessage reaches it.
 * Without a connection or a main device the connection lost error is shown.
 */
public class WearActivity extends Activity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        ResultCallback<NodeApi.GetConnectedNodesResult> {

    private GoogleApiClient apiClient;
    /**
     * Filled only by onResult and read by sendMessage. It stays empty until the first node lookup
     * returns, so a sendMessage call before that sends nothing.
     */
    private Collection<String> nodeIds = new ArrayList<String>();

    /**
     * Runs once the main device is connected.
     */
    protected void startExploring() {
        Log.d("ft_wearable", "Connected to " + nodeIds.size() + " node(s).");
    }

    /**
     * Sends a message with the given path and no data to the main device.
     */
    void sendMessage(String path) {
        // Sends once for each stored node id, always with an empty payload, so the path is the
        // only information the receiver gets.
        for (String nodeId : nodeIds) {
            Wearable.MessageApi.sendMessage(apiClient, nodeId, path, new byte[0]);
        }
    }

    /**
     * Shows the error screen for the given message path and closes this one.
     */
    void showError(String messagePath) {
        Intent intent = new Intent(this, ErrorActivity.class);
        intent.putExtra("MESSAGE_PATH", messagePath);
        startActivity(intent);
        // The error screen is started before this one is finished, which takes this screen out of
        // the back stack, so Back does not return to it.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One client per activity instance; this activity itself receives the connection
        // callbacks, the failure callback and the node result.
        apiClient = new GoogleApiClient.Builder(this)
                .addApi(Wearable.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Connecting on every start means the node lookup, and with it startExploring, runs again
        // each time the screen comes back into view.
        apiClient.connect();
    }

    @Override
    protected void onStop() {
        // Disconnects before super.onStop, the reverse of the connect that follows super.onStart.
        apiClient.disconnect();
        super.onStop();
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        // The node list arrives later, asynchronously, in onResult.
        Wearable.NodeApi.getConnectedNodes(apiClient).setResultCallback(this);
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // A suspension is only logged; the stored node ids stay as they are and no error is shown.
        Log.d("ft_wearable", "Connection suspended: " + cause);
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        Log.w("ft_wearable", "Connection failed: " + result);
        showError("/exploring/connectionlost");
    }

    @Override
    public void onResult(NodeApi.GetConnectedNodesResult result) {
        // Cleared first so that a repeat lookup after a restart replaces the ids instead of
        // appending duplicates.
        nodeIds.clear();
        for (Node node : result.getNodes()) {
            nodeIds.add(node.getId());
        }
        // With no node there is nobody to send to, so this case shows the same error as a failed
        // connection.
        if (nodeIds.isEmpty()) {
            Log.w("ft_wearable", "No main device connected.");
            showError("/exploring/connectionlost");
        } else {
            startExploring();
        }
    }
}
