/*
 * Turns each message from the paired device into a local action, chosen by the message path. The
 * "/exploring/finished", "/exploring/error" and "/exploring/nolocation" paths become the
 * broadcasts that MainActivity's filter listens for. "/speech/stop" becomes the broadcast that
 * SpeechActivity's receiver handles. "/speech/start" opens SpeechActivity, and "/navigation/start"
 * opens a navigation view for the address in the message data.
 */
package com.google.android.apps.fieldtrip.wear;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.WearableListenerService;

import java.nio.charset.Charset;

/**
 * Receiver for all messages coming from the main device.
 *
 * Handles exploring results, speech and start of navigation.
 */
public class ScoutWearableListenerService extends WearableListenerService {

    @Override
    public final void onMessageReceived(MessageEvent messageEvent) {
        super.onMessageReceived(messageEvent);
        String messageEventPath = messageEvent.getPath();
        String messageEventSourceNodeId = messageEvent.getSourceNodeId();
        Log.d("ft_wearable", "Received message " + messageEventPath + " from node "
                + messageEventSourceNodeId + ".");

        // Each branch compares the whole path exactly, so a path with a trailing slash or
        // different letter case matches nothing and the message is dropped.
        if ("/exploring/finished".equals(messageEvent.getPath())) {
            sendBroadcast(new Intent("com.google.android.apps.fieldtrip.wear.FINISHED_EXPLORING"));
        } else if ("/exploring/error".equals(messageEvent.getPath())) {
            sendBroadcast(new Intent("com.google.android.apps.fieldtrip.wear.ERROR_EXPLORING"));
        } else if ("/exploring/nolocation".equals(messageEvent.getPath())) {
            sendBroadcast(new Intent("com.google.android.apps.fieldtrip.wear.NOLOCATION_EXPLORING"));
        } else if ("/speech/start".equals(messageEvent.getPath())) {
            // A service is not an activity context, so FLAG_ACTIVITY_NEW_TASK is needed for
            // startActivity to work here; the navigation intent below needs it for the same
            // reason.
            final Intent intent = new Intent(ScoutWearableListenerService.this,
                    SpeechActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else if ("/speech/stop".equals(messageEvent.getPath())) {
            // Received command to stop playback in the wear device, send broadcast
            sendBroadcast(new Intent(
                    "com.google.android.apps.fieldtrip.wear.STOPSPEECH_EXPLORING"));
        } else if("/navigation/start".equals(messageEvent.getPath())) {
            // Start navigation
            final String LOG_TAG = "ft_wearable";
            // Build the intent for the directions
            String address = new String(messageEvent.getData(), Charset.forName("UTF-8"));

            // The payload is the address as UTF-8 text, and Uri.encode escapes everything but
            // commas, so "1 Main St, Town" becomes "1%20Main%20St,%20Town".
            String uri = "google.navigation:///?q=" + Uri.encode(address, ",") + "&mode=w";
            Log.d(LOG_TAG, "Starting nav intent with uri " + uri);

            Intent navIntent = new Intent(Intent.ACTION_VIEW);
            navIntent.setData(Uri.parse(uri));
            navIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(navIntent);
        }
    }
}
