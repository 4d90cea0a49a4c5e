/*
 * Handles the response to the batched RPC built in SyncManager.performSync. Each optional request
 * field is null when that request was not added. reportResult finds each response by the request's
 * position in the requests list, so the response array must line up with that list. The blocks run
 * in order: confirm the uploaded notifications and feeds, drop the sent interactions, apply the
 * server's feed selection, apply the notifications.sync payload, then mark the subscription update
 * as sent. Results go to preferences, to the manager's providerUtils and to its syncResult field.
 */
package app.notify;

import android.accounts.Account;
import android.content.Context;
import android.content.Intent;

import com.google.android.apps.scout.DebugLog;
import com.google.android.apps.scout.util.ScoutPreferences;
import com.nianticproject.scout.R;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rpc.KeyValue;
import rpc.ResultListener;
import rpc.RpcException;

final class SyncResultCallback implements ResultListener {

  final SyncManager syncManager;
  final List requests;
  final KeyValue metaRequest;
  final Context context;
  final Account account;
  final long startTime;
  final KeyValue interactionsRequest;
  final List interactions;
  /**
   * Holds the subscriptions.get request, which is only sent while no feed is selected or
   * deselected.
   */
  final KeyValue feedsRequest;
  final KeyValue syncRequest;
  /**
   * The client sync time the upload was based on; a value below 1, such as 0 on a first sync,
   * makes storeFeeds overwrite saved feeds.
   */
  final long sinceTime;
  /**
   * The subscription update request, sent when a sync timestamp is set or the email opt-in
   * changed.
   */
  final KeyValue userFeedsRequest;
  /**
   * The sync timestamp read from preferences before the request was built.
   */
  final long lastSyncTime;

  SyncResultCallback(SyncManager syncManager,
                     List requests,
                     KeyValue metaRequest,
                     Context context,
                     Account account,
                     long startTime,
                     KeyValue interactionsRequest,
                     List interactions,
                     KeyValue feedsRequest,
                     KeyValue syncRequest,
                     long sinceTime,
                     KeyValue userFeedsRequest,
                     long lastSyncTime) {
    this.syncManager = syncManager;
    this.requests = requests;
    this.metaRequest = metaRequest;
    this.context = context;
    this.account = account;
    this.startTime = startTime;
    this.interactionsRequest = interactionsRequest;
    this.interactions = interactions;
    this.feedsRequest = feedsRequest;
    this.syncRequest = syncRequest;
    this.sinceTime = sinceTime;
    this.userFeedsRequest = userFeedsRequest;
    this.lastSyncTime = lastSyncTime;
  }

  @Override
  public void reportError(int callNumber, RpcException e) {
    DebugLog.warnWithTagAndThrowable(
        "sync",
        "Call " + callNumber + " failed.",
        e);
    // reportStatus plays the sound only in debug mode.
    syncManager.reportStatus(R.raw.sync_failed);
  }

  @Override
  public void reportResult(Object[] data) {
    // On a count mismatch nothing is applied, so the interactions stay stored and are sent again
    // by a later sync.
    if (data == null || data.length != requests.size()) {
      DebugLog.errorWithTag("sync", "Invalid number of data records.");
    } else {

      if (metaRequest != null) {
        DebugLog.debugWithTag("sync", "Meta data was successfully updated on the server.");
        // startTime was taken before the modified rows were read, so an edit made while the
        // request was in flight gets a later time and is uploaded again.
        ScoutPreferences.setClientSyncTime(context, account.name, startTime);
      }

      if (interactionsRequest != null) {
        // Deletes only the rows that were sent, at most 50.
        syncManager.providerUtils.deleteInteractions(interactions);
      }

      if (feedsRequest != null) {
        DebugLog.debugWithTag("sync", "getFeeds call success.");
        JSONObject dataObj = (JSONObject) data[requests.indexOf(feedsRequest)];
        // The opt-in changed flag is cleared only in the last block, so a local opt-in change
        // still waiting here is not overwritten by the server's value.
        if (dataObj != null) {

          // store the email opt-in preference
          if (dataObj.has("emailOptIn") && !ScoutPreferences.isEmailOptInChanged(context)) {
            boolean emailOptIn = dataObj.optBoolean("emailOptIn");
            ScoutPreferences.setEmailOptIn(context, emailOptIn);
          }

          // get the array of selected feed ids
          JSONArray selectedFeedIds = dataObj.optJSONArray("selectedFeedIds");
          Set<String> selectedFeeds = new HashSet<>();
          // A missing array leaves the set empty, so an absent key saves an empty selection.
          for (int i = 0; selectedFeedIds != null && i < selectedFeedIds.length(); ++i) {
            selectedFeeds.add(selectedFeedIds.optString(i));
          }

          // get the array of de-selected feed ids
          JSONArray deselectedFeedIds = dataObj.optJSONArray("deselectedFeedIds");
          Set<String> deselectedFeeds = new HashSet<>();
          for (int i = 0; deselectedFeedIds != null && i < deselectedFeedIds.length(); ++i) {
            deselectedFeeds.add(deselectedFeedIds.optString(i));
          }
          ScoutPreferences.setFeedSelection(
              context, selectedFeeds, deselectedFeeds, false);
        }
      }

      if (syncRequest != null) {
        DebugLog.debugWithTag("sync", "Sync call success.");
        JSONObject dataObj = (JSONObject) data[requests.indexOf(syncRequest)];
        if (dataObj != null) {
          try {
            // Check for location reporting.
            boolean oldValue = ScoutPreferences.isLocationReportingDisabled(context);
            // An absent key reads as false, which turns location reporting on.
            boolean newValue = dataObj.optBoolean("locationReportingDisabled", false);
            if (oldValue != newValue) {
              DebugLog.debugWithTag(
                  "sync",
                  "Location reporting will be " + (newValue ? "disabled" : "enabled"));
              ScoutPreferences.setLocationReportingDisabled(context, newValue);
              Intent broadcastIntent = new Intent();
              broadcastIntent.setAction("com.google.android.apps.scout.LOCATION_REPORTING_CHANGED_INTENT");
              context.sendBroadcast(broadcastIntent);
            }

            // Throws when the key is absent; the location setting above is already saved by then.
            long newSyncTime = dataObj.getLong("new_since_time");
            JSONArray notificationArray = dataObj.optJSONArray("notifications");
            JSONArray contentArray = dataObj.optJSONArray("contents");
            JSONObject knobs = dataObj.optJSONObject("knobs");
            // parse the feeds if we have any
            JSONArray feeds = dataObj.optJSONArray("feeds");
            // only overwrite the local feed cache if the client has never synced before
            syncManager.syncResult =
                syncManager.storeFeeds(feeds, sinceTime < 1) &&
                    syncManager.providerUtils.syncNotifications(notificationArray, contentArray) &&
                    syncManager.applyKnobs(knobs);

            // storeFeeds and applyKnobs return true in SyncManager, so the result turns on
            // syncNotifications; when that fails, the && chain skips applyKnobs and the server
            // time is not advanced, so the next sync asks from the same since_time.
            if (syncManager.syncResult) {
              DebugLog.debugWithTag("sync", "New sync time: " + newSyncTime);
              ScoutPreferences.setServerSyncTime(context, account.name, newSyncTime);
              // Let the cards know that we got new content
              if (notificationArray != null && notificationArray.length() > 0) {
                Intent contentChangeIntent =
                    new Intent("com.google.android.apps.scout.SYNC_CONTENT_CHANGED");
                context.sendBroadcast(contentChangeIntent);
              }
            }
            // Sent even when syncResult is false.
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction("com.google.android.apps.scout.SYNC_SUCCEEDED");
            context.sendBroadcast(broadcastIntent);
          } catch (JSONException e) {
            DebugLog.warnWithTagAndThrowable("sync", "Invalid sync response.", e);
            syncManager.reportStatus(R.raw.sync_failed);
          }
        }
      }

      if (userFeedsRequest != null) {
        DebugLog.debugWithTag("sync", "User feeds succesfully set on the server.");
        // Resetting the flag means performSync resends subscriptions only when the timestamp still
        // calls for it.
        ScoutPreferences.clearSyncTimestamp(context, lastSyncTime);
        ScoutPreferences.setEmailOptInChanged(context, false);
      }
    }
  }

}
