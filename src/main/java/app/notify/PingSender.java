/*
 * Sends a ping2 request carrying the location, the app version and the notification mode unless a
 * backoff is in effect. sendPing stores its arguments in the fields the helpers read, checks
 * isBackingOff, records the ping time and issues the batch, leaving the reply to PingCallback.
 * That callback updates the failure count and the server backoff, which the next isBackingOff
 * reads. isSyncDue separately reports whether the shortest ping interval among the selected feeds
 * has passed since the last ping.
 */
package app.notify;

import android.accounts.Account;
import android.content.Context;
import android.location.Location;

import com.google.android.apps.scout.ScoutApplication;
import com.google.android.apps.scout.DebugLog;
import com.google.android.apps.scout.ExploreMode;
import com.google.android.apps.scout.content.Feed;
import com.google.android.apps.scout.util.AppUtils;
import com.google.android.apps.scout.util.ScoutPreferences;
import com.google.common.base.Stopwatch;
import com.nianticproject.scout.R;

import app.location.LocationWrapper;
import rpc.AuthClient;
import rpc.KeyValue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class PingSender {

  private Context context;
  private Location location;
  private boolean debug;
  private ExploreMode mode;
  /**
   * Started before the backoff check and stopped only by PingCallback, so it keeps running when
   * sendPing backs off.
   */
  Stopwatch stopwatch;
  
  private KeyValue buildPingParams() {
    JSONObject parameters = new JSONObject();
    try {
      // Location is sent only when reporting is allowed and a fix exists; otherwise the ping
      // carries just the version and the mode.
      if (!ScoutPreferences.isLocationReportingDisabled(context) && location != null) {
        LocationWrapper wrapper = new LocationWrapper(location);
        parameters.put("location", wrapper.toJson());
        // Just duplicate
        parameters.put("trueLocation", wrapper.toJson());
      }
      parameters.put("version", AppUtils.getVersionCode(context));
      parameters.put("mode", mode.name());
    } catch (JSONException e) {
      DebugLog.warnWithTagAndThrowable("ping",
          "Cannot parse JSON parameters.", e);
      return null;
    }
    return new KeyValue("ping2", parameters);
  }
  
  void logStatus(int id) {
    if (debug) {
      AppUtils.playSound(context, id);
    }
  }

  /**
   * Uses the smallest interval among the selected feeds. For example, intervals of 900 and 300
   * give 300, so a ping is due once more than 300000 ms have passed since the last one. Feeds
   * missing from the map or without an interval are skipped.
   */
  public static boolean isSyncDue(Context context) {
    Map<String, Feed> feeds = ScoutApplication.from(context)
        .getProviderUtils().getFeeds();
    Integer minInterval = null;
    for (String feedId : ScoutPreferences.getSelectedFeeds(context)) {
      Feed feed = feeds.get(feedId);
      if (feed != null && feed.getPingIntervalSeconds() != null) {
        if (minInterval == null
            || minInterval > feed.getPingIntervalSeconds()) {
          minInterval = feed.getPingIntervalSeconds();
        }
      }
    }
    if (minInterval == null) {
      // no selected feed has a ping interval
      return false;
    }
    long lastPing = ScoutPreferences.getPingTime(context);
    return System.currentTimeMillis() - lastPing > minInterval * 1000;
  }
  
  /**
   * The backoff is the larger of the server delay and a local delay of 30 s times 1.3 to the power
   * of the failure count (exponent at most 32), capped at two hours and measured from the last
   * ping. Three failures give about 65.9 s. From 21 failures on, the two-hour cap applies.
   */
  private boolean isBackingOff() {
    long remoteTime = ScoutPreferences.getServerBackoffSeconds(context) * 1000;
    long localTime = ScoutPreferences.getConsecutiveRpcFailures(context) <= 0
        ? 0
        : (long) (30000.0 * Math.pow(1.3,
            Math.min(32, ScoutPreferences.getConsecutiveRpcFailures(context))));
    long backoff = Math.min(7200000L, Math.max(localTime, remoteTime));
    // With no backoff, the check does not back off even if the last ping was moments ago.
    return backoff <= 0 ? false : System.currentTimeMillis() < backoff
        + ScoutPreferences.getPingTime(context);
  }
  
  public boolean sendPing(Context context, Account account,
      AuthClient requester, Location location) {
    AppUtils.trackEvent(context, "task", "ping", "sendPing", 0L);
    this.location = location;
    this.context = context;
    debug = ScoutPreferences.isDebug(context);
    mode = ScoutPreferences.getNotificationMode(context);
    stopwatch = Stopwatch.createUnstarted();
    DebugLog.debugWithTag("ping", "Sending ping.");
    logStatus(R.raw.syncing);
    stopwatch.start();
    if (isBackingOff()) {
      DebugLog.debugWithTag("ping", "Backing off, not sending a Ping at this time");
      return false;
    }
    List<KeyValue> requests = new ArrayList<KeyValue>();
    KeyValue ping = buildPingParams();
    requests.add(ping);
    // Recorded when the ping is sent, not when the reply arrives, so both backoff and isSyncDue
    // measure from the send.
    ScoutPreferences.setPingTime(context, System.currentTimeMillis());
    PingCallback callback = new PingCallback(this, context, requests, ping, location, account);
    requester.callBatch(requests, callback);
    return true;
  }
}
