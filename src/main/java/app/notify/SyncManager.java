package app.notify;

import android.accounts.Account;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.google.android.apps.scout.DebugLog;
import com.google.android.apps.scout.ScoutApplication;
import com.google.android.apps.scout.content.ContentCacheManager;
import com.google.android.apps.scout.content.Feed;
import com.google.android.apps.scout.content.Notification;
import com.google.android.apps.scout.content.ProviderUtils;
import com.google.android.apps.scout.services.TaskService;
import com.google.android.apps.scout.util.AppUtils;
import com.google.android.apps.scout.util.ScoutPreferences;
import com.google.android.apps.scout.util.ScoutRpc;
import com.nianticproject.scout.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rpc.AuthClient;
import rpc.KeyValue;

/**
 * Manager class that handles any sync operations.
 */
public final class SyncManager {

  private Context context;
  /**
   * Sound cues in reportStatus play only when debug mode was on at the start of performSync.
   */
  private boolean debug;
  ProviderUtils providerUtils;
  /**
   * performSync resets this to false, and SyncResultCallback sets it. performSync returns whatever
   * it holds once perform returns.
   */
  boolean syncResult;

  /**
   * Builds the JSON request to upload any cached interactions.
   * @param interactions the stored interaction rows to send.
   */
  private KeyValue buildInteractionsRequest(List<ContentValues> interactions) {
    // Each row's DATA column must hold a JSON object string. One unparsable row turns the whole
    // request into null, so no interactions are sent or deleted this round.
    JSONObject requestJSON = new JSONObject();
    try {
      JSONArray reqArray = new JSONArray();
      for (ContentValues values : interactions) {
        String data = values.getAsString("DATA");
        reqArray.put(new JSONObject(data));
      }
      requestJSON.put("interactions", reqArray);
      DebugLog.debug("Sending interactions " + requestJSON);
    } catch (JSONException e) {
      DebugLog.warnWithTagAndThrowable("sync", "Cannot parse JSON parameters.", e);
      return null;
    }
    return new KeyValue("interactions.add", requestJSON);
  }

  /**
   * Builds the JSON request to upload any locally modified notifications or feeds.
   */
  private KeyValue buildNotificationsRequest(List<Notification> notifications, List<Feed> feeds) {
    // Both arrays are always present, even if one is empty. A JSON error drops the request, so the
    // client sync time is not advanced and the same rows are picked up next sync.
    JSONObject requestJSON = new JSONObject();
    JSONArray reqArray = new JSONArray();
    JSONArray feedReqArray = new JSONArray();
    try {
      for (Notification notification : notifications) {
        reqArray.put(notification.toJson());
      }
      requestJSON.put("notifications", reqArray);
      for (Feed feed : feeds) {
        feedReqArray.put(feed.toJson());
      }
      requestJSON.put("feeds", feedReqArray);
      requestJSON.put("interactions", false);
    } catch (JSONException e) {
      DebugLog.warnWithTagAndThrowable("sync", "Cannot parse JSON parameters.", e);
      return null;
    }
    return new KeyValue("notifications.modify", requestJSON);
  }

  void reportStatus(int resId) {
    if (debug) {
      AppUtils.playSound(context, resId);
    }
  }

  /**
   * Schedules another sync to run after the given delay.
   * @param context A context from the application.
   * @param delayInMillis Number of MilliSeconds to wait until next run.
   */
  private void scheduleNextSync(Context context, long delayInMillis) {
    // RTC_WAKEUP fires even if the device sleeps. Request code 0 and no flags reuse one
    // PendingIntent, so a new call replaces any pending alarm set here.
    DebugLog.debug("Scheduling another sync");
    Intent serviceIntent = new Intent(context, TaskService.class);
    serviceIntent.putExtra("sync", true);
    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    alarmManager.set(
        AlarmManager.RTC_WAKEUP,
        System.currentTimeMillis() + delayInMillis,
        PendingIntent.getService(context, 0, serviceIntent, 0));
  }

  /**
   * Parses a list of feed and stores the feeds in the cache.
   * It also changes the user selection if new feeds are found.
   * @param response the JSON data.
   */
  boolean storeFeeds(JSONArray response, boolean overwrite) {
    // Returns true on every path. A malformed feed entry is logged and skipped and does not fail
    // the sync.
    if (response == null || response.length() == 0) {
      // nothing received from the server
      return true;
    }
    int size = response.length();
    DebugLog.debugWithTag("sync", "Server sent " + size + " feeds.");

    boolean feedsUpdated = false;
    boolean feedsChanged = false;

    Set<String> selectedFeeds = ScoutPreferences.getSelectedFeeds(context);
    Set<String> deselectedFeeds = ScoutPreferences.getDeselectedFeeds(context);
    // All feeds are saved in one transaction. It is committed even when some entries were skipped.
    SQLiteDatabase db = providerUtils.getProvider().getWritableDatabase();
    db.beginTransaction();
    try {
      for (int i = 0; i < response.length(); i++) {
        try {
          Feed feed = new Feed(response.getJSONObject(i));
          providerUtils.saveFeed(feed, overwrite);
          // Put any new feed into the selected or deselected set, following its default.
          if (!selectedFeeds.contains(feed.getFeedId())
              && !deselectedFeeds.contains(feed.getFeedId())) {
            if (feed.isUnsubscribedByDefault()) {
              deselectedFeeds.add(feed.getFeedId());
            } else {
              selectedFeeds.add(feed.getFeedId());
            }
            feedsChanged = true;
          }
          feedsUpdated = true;
        } catch (JSONException e) {
          DebugLog.warnWithTagAndThrowable(
              "sync", "Invalid json when parsing feed.", e);
        }
      }
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
    // update the cache
    providerUtils.invalidateCaches();
    if (feedsChanged) {
      // save the selection if we added a new feed
      ScoutPreferences.setFeedSelection(context, selectedFeeds, deselectedFeeds, false);
    }
    // Broadcast whenever at least one feed parsed, not only when the selection changed.
    if (feedsUpdated || feedsChanged) {
      Intent broadcastIntent = new Intent();
      broadcastIntent.setAction("com.google.android.apps.scout.FEEDS_CHANGED");
      context.sendBroadcast(broadcastIntent);
    }
    return true;
  }

  /**
   * Applies the knobs sent by the server.
   * @return always {@code true}.
   */
  boolean applyKnobs(JSONObject knobs) {
    // update knobs
    if (knobs == null) {
      DebugLog.debugWithTag("sync", "Server did not send any knobs.");
    } else {
      DebugLog.debugWithTag("sync", "Server sent new knobs.");
      ScoutApplication application = ScoutApplication.from(context);
      application.getKnobsStore(context).update(context, knobs);
      JSONObject androidKnobs = knobs.optJSONObject("android");
      if (androidKnobs != null) {
        // A missing marketVersion is stored as 0.
        int marketVersion = androidKnobs.optInt("marketVersion", 0);
        ScoutPreferences.setMarketVersion(context, marketVersion);
      }
      // optString gives an empty string when label is absent.
      String label = knobs.optString("label");
      com.google.analytics.tracking.android.n_2.a().a(context);
      com.google.analytics.tracking.android.n_2.b().a(true);
      com.google.analytics.tracking.android.n_2.b().a(1, label);
    }
    return true;
  }

  /**
   * Perform a data sync with the server.
   */
  public boolean performSync(Context context, Account account, AuthClient authClient) {
    AppUtils.trackEvent(context, "task", "sync", "sendSync", 0L);
    this.context = context;
    providerUtils = ScoutApplication.from(context).getProviderUtils();
    ContentCacheManager contentManager =
        ScoutApplication.from(context).getContentCacheManager();
    providerUtils.getProvider().getReadableDatabase();

    debug = ScoutPreferences.isDebug(context);

    // Sent as since_time. It drops to 0 below when subscriptions are uploaded, which asks the
    // server for everything.
    long serverSyncTime = ScoutPreferences.getServerSyncTime(context, account.name);
    reportStatus(R.raw.sync_start);

    // cleanup
    contentManager.pruneOldCells();
    DebugLog.debugWithTag(
        "sync",
        "Sending sync request with time stamp " + serverSyncTime);
    long newSyncTime = System.currentTimeMillis();
    // Recorded before the request goes out, so it moves forward even if the sync fails.
    ScoutPreferences.setLastSyncTime(
        context, account.name, newSyncTime);
    reportStatus(R.raw.sync_sending);
    List<KeyValue> requests = new ArrayList<>();

    // check if we need to send subscription requests
    long timestamp = ScoutPreferences.getSyncTimestamp(context);
    KeyValue subscriptionRq = null;
    // A nonzero timestamp marks pending subscription changes. It travels to the callback and is
    // cleared only after the server accepts them.
    if (timestamp != 0 || ScoutPreferences.isEmailOptInChanged(context)) {
      // we need to send this request
      subscriptionRq = ScoutRpc.buildSubscriptionsRequest(context);
      requests.add(subscriptionRq);
      // and overwrite the server value
      serverSyncTime = 0;
    }

    JSONObject requestJSON = new JSONObject();
    try {
      // set the time stamp from which we want to receive data
      requestJSON.put("since_time", serverSyncTime);
    } catch (JSONException e) {
      DebugLog.errorWithTagAndThrowable("sync", "Invalid since date.", e);
      return false;
    }

    // the client sync time is the last time the server has been updated
    // on that particular client
    long clientSyncTime = ScoutPreferences.getClientSyncTime(context, account.name);
    // Current time, taken before querying for changes. An edit made during this sync gets a later
    // timestamp and is sent again next time.
    long startTime = System.currentTimeMillis();
    List<Notification> notifications =
        providerUtils.getNotificationsUpdatedSince(clientSyncTime);
    List<Feed> feeds = providerUtils.getFeedsUpdatedSince(clientSyncTime);
    KeyValue metaRequest = null;
    if (!notifications.isEmpty() || !feeds.isEmpty()) {
      metaRequest = buildNotificationsRequest(notifications, feeds);
    }
    if (metaRequest != null) {
      requests.add(metaRequest);
    }

    // Let's see if we have any interactions we need.
    List<ContentValues> interactions = providerUtils.getInteractions(50);
    if (interactions.size() >= 50) {
      // if we had as many interactions as we're allowed, then run another sync with
      // them soon.
      long fiveMinutesInMillis = 5 * 60 * 1000;
      // 5 * 60 * 1000 = 300,000 ms from now.
      scheduleNextSync(context, fiveMinutesInMillis);
    }

    KeyValue interactionsRequest = null;
    if (!interactions.isEmpty()) {
      interactionsRequest = buildInteractionsRequest(interactions);
    }
    if (interactionsRequest != null) {
      DebugLog.debug("Updating interactions: " + interactionsRequest);
      requests.add(interactionsRequest);
    }

    // Always sent. The callback finds each result by its position in requests, so each KeyValue
    // must appear in the list only once.
    KeyValue notificationsSyncRequest = new KeyValue("notifications.sync", requestJSON);
    requests.add(notificationsSyncRequest);

    // piggy back onto this sync to find out if we have new
    // feeds. Only do this if we haven't selected any feeds as yet.
    KeyValue getSubscriptionsRequest = null;
    if (ScoutPreferences.getSelectedFeeds(context).size() == 0
        && ScoutPreferences.getDeselectedFeeds(context).size() == 0) {
      JSONObject params = new JSONObject();
      getSubscriptionsRequest = new KeyValue("subscriptions.get", params);
      requests.add(getSubscriptionsRequest);
    }

    syncResult = false;

    // Argument order matters. getSubscriptionsRequest becomes feedsRequest,
    // notificationsSyncRequest becomes syncRequest, clientSyncTime becomes sinceTime,
    // subscriptionRq becomes userFeedsRequest and timestamp becomes lastSyncTime.
    authClient.perform(
        requests,
        new SyncResultCallback(
            this,
            requests,
            metaRequest,
            context,
            account,
            startTime,
            interactionsRequest,
            interactions,
            getSubscriptionsRequest,
            notificationsSyncRequest,
            clientSyncTime,
            subscriptionRq,
            timestamp));

    return syncResult;
  }
}
