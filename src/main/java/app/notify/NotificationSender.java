/*
 * Decides whether to show a card notification and which one. makeAttempt loads its arguments, the
 * knobs and their properties into fields. tryNotify then checks the preconditions, loads
 * candidates near the location, drops those failing isCandidateValid and ranks the rest with a
 * CandidateScorer, or with NotificationSelector if the knobs fail to parse. A pending card id wins
 * over the ranked choice. notifyCardById fetches contents for cards that have no description, and
 * notifyUser records the showing and displays the card. If nothing is chosen, makeAttempt
 * refreshes cached content for the location's cells and tries once more.
 */
package app.notify;

import android.accounts.Account;
import android.content.ContentValues;
import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.text.TextUtils;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;
import com.google.android.apps.scout.DebugLog;
import com.google.android.apps.scout.ScoutApplication;
import com.google.android.apps.scout.OpenSource;
import com.google.android.apps.scout.ExploreMode;
import com.google.android.apps.scout.content.Feed;
import com.google.android.apps.scout.content.Notification;
import com.google.android.apps.scout.content.ProviderUtils;
import com.google.android.apps.scout.content.UpdateResult;
import com.google.android.apps.scout.util.AppUtils;
import com.google.android.apps.scout.util.NotificationHelper;
import com.google.android.apps.scout.util.ScoutPreferences;
import com.google.android.apps.scout.util.UnreadCard;
import com.google.common.base.Stopwatch;
import com.nianticproject.scout.R;

import analytics.ConfigDefaults;
import app.location.LocationWrapper;
import ranking.Candidate;
import ranking.CandidateList;
import ranking.CandidateScorer;
import ranking.NotificationSelector;
import ranking.ScoringContext;
import rpc.AuthClient;
import rpc.Callback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class NotificationSender {

  /**
   * Package-private because FetchContentsCallback, NotifyByIdCallback and SyncBroadcastRunner
   * reach through the owner to these two fields.
   */
  Context context;
  ProviderUtils providerUtils;
  
  private boolean debug;
  private Account account;
  private AuthClient requester;
  private Location location;
  private Handler handler;
  /**
   * Feed id mapped to the time in milliseconds that it was last shown, supplied by the caller so
   * that it lasts across attempts.
   */
  private ShownCache cache;
  private String pendingCardId;
  private ExploreMode mode;
  /**
   * makeAttempt sets this to false, so ranking context always reports driving NO.
   */
  private Boolean driving;
  private JSONObject knobs;
  /**
   * The properties section of knobs, or of the default config when knobs lack one; supplies every
   * threshold, interval and distance read below.
   */
  private JSONObject properties;
  
  private final Stopwatch stopwatch = Stopwatch.createUnstarted();
  
  /**
   * Builds the context that the knobs' ranking sections are matched against. mode is EXPLORE or
   * else NORMAL, so PROMPT maps to NORMAL. Density is HIGH when list.density reaches
   * highDensityThreshold: 12 against a threshold of 10 gives HIGH. A missing threshold reads as 0
   * through optLong.
   */
  private JSONObject buildContextJson(CandidateList list) throws JSONException{
    JSONObject contextJson = new JSONObject();
    contextJson.put("mode", mode.equals(ExploreMode.EXPLORE) ? "EXPLORE" : "NORMAL");
    contextJson.put("driving", driving ? "YES" : "NO");
    long threshold = properties.optLong("highDensityThreshold");
    boolean highDensity = list.density >= threshold;
    contextJson.put("density", highDensity ? "HIGH" : "LOW");
    return contextJson;
  }
  
  /**
   * Sound feedback happens only in debug mode; otherwise the call does nothing.
   */
  void logStatus(int id) {
    if (debug) {
      AppUtils.playSound(context, id);
    }
  }

  /**
   * recentFeedTimes holds the seconds since each feed was last shown, the unit of
   * recentFeedScoreAdjustmentPeriod: shown at 1000 with now at 61000 gives 60. A positive vote
   * goes to showMoreIds, a negative one to showLessIds, and zero to neither.
   */
  private void fillRankingSets(CandidateScorer scorer, CandidateList list) throws JSONException {
    ScoringContext ctx = new ScoringContext();
    ctx.showLessIds = new HashSet<String>();
    ctx.showMoreIds = new HashSet<String>();
    ctx.recentFeedTimes = new HashMap<String, Long>();
   
    long currentTimeMs = System.currentTimeMillis();
    
    for (Map.Entry<String, Long> entry : cache.getLastShown().entrySet()) {
      // Integer division truncates, so a feed shown under a second ago records 0.
      long diff = (currentTimeMs - entry.getValue()) / 1000L;
      ctx.recentFeedTimes.put(entry.getKey(), diff);
    }
    
    Map<String, Feed> feeds = providerUtils.getFeeds();
    
    for (Feed feed : feeds.values()) {
      if (feed.getVote() > 0) {
        ctx.showMoreIds.add(feed.getFeedId());
      } else if (feed.getVote() < 0) {
        ctx.showLessIds.add(feed.getFeedId());
      }
    }
    
    scorer.scoreCandidates(list, ctx);
  } 
  
  /**
   * Stamps the in-memory note and writes the same time, plus buildLabel's JSON, into the SHOWN and
   * LABEL columns asynchronously, passing SyncBroadcastRunner along to the update.
   */
  private void markShown(Notification note) {
    long now = System.currentTimeMillis();
    note.setShown(now);
    ContentValues values = new ContentValues();
    values.put("SHOWN", now);
    values.put("LABEL", buildLabel());
    providerUtils.updateNotificationAsync(note.getId(), values,
        new SyncBroadcastRunner(this));
  }

  /**
   * FetchContentsCallback stores the returned contents and then reports to callback. If building
   * the parameters throws, this returns without ever calling callback.
   */
  private void fetchContents(List<String> ids, Callback callback) {
    DebugLog.debugWithTag("notification", "Sending get.");
    JSONObject parameters = new JSONObject();
    try {
      JSONArray array = new JSONArray();
      for (String id : ids) {
        array.put(id);
      }
      parameters.put("ids", array);
      parameters.put("excludePublishedDateHtml", true);
    } catch (JSONException e) {
      DebugLog.warnWithTag("notification", "Invalid ids in get call.");
      return;
    }
    requester.call("notifications.getContents", parameters,
        new FetchContentsCallback(this, callback, ids));
  }

  /**
   * Returns true once a card id has been handed to notifyCardById, and false on a failed
   * precondition or when nothing was chosen. True does not guarantee a visible notification: the
   * card may be missing, its contents may still be fetching, or notifyUser may find the mode
   * disabled.
   */
  private boolean tryNotify() {
    // A missing location fails quietly, with no status sound.
    if (location == null) {
      return false;
    }
    if (account == null) {
      DebugLog.warnWithTag("notification", "No account selected.");
      logStatus(R.raw.error);
      return false;
    }
    if (!AppUtils.isNetworkConnected(context)) {
      logStatus(R.raw.offline);
      return false;
    }
    if (!AppUtils.isCallIdle(context)) {
      return false;
    }
    if (NotificationHelper.isSnoozed(context)) {
      return false;
    }
    // Built up front but used only on the fallback path.
    NotificationSelector selector = new NotificationSelector();
    stopwatch.start();
    CandidateList list = providerUtils.findCandidates(location);
    stopwatch.stop();
    int before = list.candidates.size();
    // prune invalid cards
    Iterator<Candidate> it = list.candidates.iterator();
    while (it.hasNext()) {
      Candidate next = it.next();
      if (!isCandidateValid(next)) {
        it.remove();
      }
    }
    int after = list.candidates.size();
    long deltaMs = stopwatch.elapsed(TimeUnit.MILLISECONDS);
    DebugLog.debugWithTag("notification", "Found " + before
        + " candidates, " + after + " valid (" + deltaMs + " ms)");

    // The old selector is only used when the knobs cannot be parsed.
    Candidate whichScored = null;
    boolean deprecatedRouting = false;

    try {
      JSONObject contextJson = buildContextJson(list);
      // Returns the ranking section of knobs that applies to this context, or null when none does.
      JSONObject rRanking = CandidateScorer.applicableRanking(knobs, contextJson);
      if (rRanking != null) {
        CandidateScorer scorer = new CandidateScorer(rRanking, contextJson);

        fillRankingSets(scorer, list);
        LocationWrapper where = new LocationWrapper(location);
        whichScored = scorer.selectBest(list, where);

      } else {
        // A missing ranking section is not a parse failure, so whichScored stays null and no
        // ranked candidate is chosen rather than falling back.
        DebugLog.debugWithTag("notification", "No \"routing\" section found in knobs.");
      }
    } catch (JSONException e) {
      DebugLog.warnWithTagAndThrowable("notification", "Invalid knobs. Defaulting to old ranking algorithm", e);
      deprecatedRouting = true;
    }

    Candidate candidate;

    if (deprecatedRouting) {
      candidate = selector.selectNotification(list,
          location == null ? null : new LocationWrapper(location),
              mode.equals(ExploreMode.EXPLORE), driving, null);
    } else {
      candidate = whichScored;
    }

    // A pending id returns true even when the card is missing, after the ranking above has already
    // run; the id stays set until setPendingCardId changes it.
    if (pendingCardId != null) {
      // will do nothing if card id is not found
      notifyCardById(pendingCardId);
      return true;
    } else if (candidate != null) {
      notifyCardById(candidate.getName());
      return true;
    } else {
      return false;
    }
  }

  /**
   * Gates a candidate by flag bits and by the mode's properties. Bit 4 rejects it outright.
   * Without bit 2, the time since the last notification must reach the mode's minimum interval,
   * which is zero in debug. With a location and without bit 0x40, the distance from the last
   * notification must reach the mode's minimum distance. Bit 1 or debug bypasses quiet hours.
   */
  private boolean isCandidateValid(Candidate c) {
    // Stays 0 in debug, so distance never rejects there.
    long minDistance = 0L;
    if ((c.getFlags() & 4) > 0) {
      return false;
    }
    if ((c.getFlags() & 2) == 0) {
      long minInterval = properties.optLong("minTimeIntervalNormal");
      if (debug) {
        minInterval = 0L;
      } else if (mode.equals(ExploreMode.EXPLORE)) {
        minInterval = properties.optLong("minTimeIntervalExplore");
      } else if (mode.equals(ExploreMode.PROMPT)) {
        minInterval = properties.optLong("minTimeIntervalPrompt");
      }
      // The interval properties are in seconds: minTimeIntervalExplore 600 in EXPLORE needs 600000
      // ms since the last notification.
      if (ScoutPreferences.getTimeSinceLastNotification(context) < minInterval * 1000L) {
        return false;
      }
    }
    if (c.hasLocation() && (c.getFlags() & 0x40) == 0) {
      long normalDistance = properties.optLong("minDistanceNormal");
      if (!debug) {
        minDistance = mode.equals(ExploreMode.EXPLORE) ? properties.optLong("minDistanceExplore")
            : mode.equals(ExploreMode.PROMPT) ? properties.optLong("minDistancePrompt") : normalDistance;
      }
      Location lastLocation = ScoutPreferences.getLastNotificationLocation(context);
      if (lastLocation == null && ExploreMode.PROMPT.equals(mode)) {
        // Record a notification time so that the next one is allowed a minute from now.
        long promptInterval = properties.optLong("minTimeIntervalPrompt") * 1000L;
        long now = System.currentTimeMillis();
        ScoutPreferences.setLastNotification(context, now - promptInterval + 60000L, location);
        return false;
      }
      // Location.distanceTo returns metres, so the minDistance properties are in metres.
      if (lastLocation != null && location != null
          && (double) location.distanceTo(lastLocation) < minDistance) {
        return false;
      }
    }
    // Quiet hours are checked last and apply only to candidates without bit 1 outside debug.
    return (c.getFlags() & 1) != 0 || debug || !AppUtils.isQuietHours();
  }

  /**
   * JSON holding the knobs label (default when absent), the analytics client parameters and the
   * mode name; it stays empty if building throws.
   */
  private String buildLabel() {
    String label = "";
    try {
      JSONObject payload = new JSONObject();
      String name = knobs.optString("label", "default");
      payload.put("knobs", name);
      payload.put("client", AppUtils.getAnalyticsParams(context));
      payload.put("mode", mode.name());
      label = payload.toString();
    } catch (JSONException e) {
      // won't happen
    }
    return label;
  }
  
  /**
   * Reads the mode from preferences again instead of the mode field. When notifications are
   * enabled, this records the feed's show time in cache for later ranking, and stores the
   * last-notification time and location only for notes with a location. Then it adds an unread
   * card, shows the notification and sends analytics.
   */
  void notifyUser(Notification note) {
    if (ScoutPreferences.getNotificationMode(context).equals(ExploreMode.DISABLED)) {
      DebugLog.debugWithTag("notification", "You will not be notified as mode is disabled.");
    } else {
      DebugLog.debugWithTag("notification", "You will be notified: " + note.getId());
      long now = System.currentTimeMillis();
      markShown(note);
      cache.getLastShown().put(note.getFeed(), now);
      if (note.hasLocation()) {
        ScoutPreferences.setLastNotification(context, now, location);
      }

      UnreadCard card = new UnreadCard(note.getId(), note.getTitle());
      ScoutPreferences.addUnreadCard(context, card);

      NotificationHelper.showNotification(context, note, handler, true,
          false, location, now, true);
      trackAnalytics(note);
    }
  }
  
  /**
   * When the description is empty, showing waits for the RPC: NotifyByIdCallback reloads the card
   * after its contents are stored and then calls notifyUser.
   */
  private void notifyCardById(String pendingCardId) {
    Notification note = providerUtils.getNotification(pendingCardId);
    if (note == null) {
      return;
    }
    if (TextUtils.isEmpty(note.getDescription())) {
      ArrayList<String> ids = new ArrayList<String>();
      ids.add(note.getId());
      fetchContents(ids, new NotifyByIdCallback(this, pendingCardId));
    } else {
      notifyUser(note);
    }
  }
  
  /**
   * Any exception is caught, so an analytics failure never stops the notification path. Custom
   * dimension 3 gets the source name and dimension 2 gets the note id.
   */
  private void trackAnalytics(Notification note) {
    try {
      EasyTracker easyTracker = EasyTracker.a();
      easyTracker.setContext(context);
      Tracker tracker = EasyTracker.b();
      tracker.setCustomDimension(3, OpenSource.DEFAULT.name());
      tracker.setCustomDimension(2, note.getId());
      tracker.sendEvent("Card", "Alert", note.getFeed(), 1L);
    } catch (Exception e) {
      DebugLog.warnWithTag("notification", "Unexpected error while tracking analytics.");
    }
  }

  /**
   * Must run before anything else here, because it fills every field that tryNotify and its
   * helpers read. After a first miss, it asks the content cache to update the location's cells,
   * and it retries only when that reports UPDATED; otherwise it returns false.
   */
  public Boolean makeAttempt(Context context, Account account, AuthClient requester,
                      ShownCache cache, Location location, Handler handler) {
    AppUtils.trackEvent(context, "task", "notify", "makeAttempt", 0L);
    this.location = location;
    this.cache = cache;
    this.context = context;
    providerUtils = ScoutApplication.from(context).getProviderUtils();
    debug = ScoutPreferences.isDebug(context);
    this.account = account;
    this.requester = requester;
    this.handler = handler;
    knobs = ScoutApplication.from(context).getKnobsStore(context).getKnobs();
    
    properties = knobs.optJSONObject("properties");
    if (properties == null) {
      properties = ConfigDefaults.defaultConfig().optJSONObject("properties");
    }
    mode = ScoutPreferences.getNotificationMode(context);
    
    driving = false;
    
    if (tryNotify()) {
      return true;
    } else {
      long timestamp = System.currentTimeMillis();
      boolean waitForLocation = false;
      Collection<Long> cellIds = ProviderUtils.getCellIds(this.location,
          waitForLocation);
      UpdateResult result = ScoutApplication.from(context)
          .getContentCacheManager().updateCells(timestamp, cellIds, null);
      if (result == UpdateResult.UPDATED) {
        DebugLog.debugWithTag("notification",
            "Updated cache with new content, searching again..");
        logStatus(R.raw.syncing);
        if (tryNotify()) {
          return true;
        }
      }
    }
    return false;
  }
  
  /**
   * Once tryNotify's preconditions pass, this card is notified in place of any ranked candidate.
   */
  public void setPendingCardId(String pendingCardId) {
    this.pendingCardId = pendingCardId;
  }
}
