/*
 * Reads and writes three SQLite tables (notifications, feeds and interactions) through a
 * ScoutProvider that is built from the Context and kept for the life of this object. The main read
 * path is findCandidates: it turns a location into nearby cell ids, queries the notifications that
 * are active in those cells, drops rows by feed selection and distance, and builds a
 * CandidateList. The sync methods merge server JSON into the notifications table, each batch
 * inside one transaction. Feed maps load lazily into two fields under the object's lock and stay
 * cached until invalidateCaches. Some writes run through async tasks that are handed this
 * instance.
 */
package com.google.android.apps.scout.content;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.text.TextUtils;
import android.text.format.DateUtils;

import app.location.LocationWrapper;

import com.google.android.apps.scout.DebugLog;
import com.google.android.apps.scout.util.ScoutPreferences;
import com.google.common.base.Joiner;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ranking.Candidate;
import ranking.CandidateList;

/**
 * Helper methods for reading and writing the Scout database.
 */
public class ProviderUtils {
  /**
   * The columns that we need to query for CandidateLists.
   */
  private static final String[] CANDIDATE_COLUMNS = {
      "ID", "LATITUDE_E6",
      "LONGITUDE_E6", "RADIUS",
      "SHOWN", "FLAGS", "FEED",
      "SCORE", "PUBLISHED"
  };

  private static final String[] DETAIL_COLUMNS = {
      "ID", "LATITUDE_E6",
      "LONGITUDE_E6", "SHOWN",
      "READ", "FLAGS", "FEED",
      "SAVED", "SCORE",
      "TITLE", "ICON_URL", "PUBLISHED",
      "AVERAGE_STAR_RATING"
  };

  public static final String[] ALL_COLUMNS = {
      "ID", "TITLE", "REQUESTED",
      "SHOWN", "ICON_URL", "READ",
      "SAVED", "FEED", "DISTANCE",
      "EXPIRES", "ID", "STARTS",
      "SCORE", "AVERAGE_STAR_RATING"
  };

  /**
   * Package-private, and also exposed by getProvider, so the async tasks given this object can use
   * the same database helper.
   */
  ScoutProvider provider;
  private Context context;
  /**
   * Null until the first getFeeds call, and set back to null by invalidateCaches; it is read and
   * written only inside synchronized methods.
   */
  private Map<String, Feed> feedsById;
  /**
   * Holds only feeds with an empty CATEGORY that are selectable, filled lazily by
   * getSubscribedFeeds.
   */
  private Map<String, Feed> subscribedFeeds;

  /**
   * Each instance opens its own ScoutProvider, so instances do not share the feed caches.
   */
  public ProviderUtils(Context context) {
    this.context = context;
    this.provider = new ScoutProvider(context);
  }

  /**
   * Keeps rows that are not pending delete, not disabled, already started (STARTS 0 or before now)
   * and not expired (EXPIRES 0 or after now), inside the given cells. 0 in STARTS or EXPIRES means
   * no bound. cellIdString is pasted into the SQL as is, so it must be a comma-separated list of
   * numbers such as joinIds builds. The caller owns the returned cursor and must close it.
   */
  private Cursor queryNotificationsInCells(String cellIdString, String[] columns) {
    long currentTime = System.currentTimeMillis();
    String selection = String.format(Locale.US,
        "%s=0 AND (%s IS NULL OR %s=0) AND (%s=0 OR %s<?) AND (%s=0 OR %s>?) AND (%s IN (" +
        cellIdString + "))",
        "IS_PENDING_DELETE",
        "DISABLED_TOO_MANY_PROBLEMS",
        "DISABLED_TOO_MANY_PROBLEMS",
        "STARTS",
        "STARTS",
        "EXPIRES",
        "EXPIRES",
        "S2_CELLID");

    // Both placeholders get the same "now": the first binds to STARTS<? and the second to
    // EXPIRES>?.
    String[] args = new String[]{String.valueOf(currentTime), String.valueOf(currentTime)};
    return provider.getReadableDatabase().query(
        "notifications", columns, selection, args, null, null, null, null);
  }

  /**
   * Puts a comma before every element except the first, with no spaces: [12, 34, 5] gives
   * "12,34,5", and an empty iterable gives "".
   */
  public static String joinIds(Iterable<Long> cellIds) {
    StringBuilder builder = new StringBuilder();
    boolean first = true;
    for (Long cellId : cellIds) {
      if (first) {
        first = false;
      } else {
        builder.append(',');
      }
      builder.append(cellId);
    }
    return builder.toString();
  }

  /**
   * Returns the IDs of the cells within 500 meters of the given location, if any, plus the zero
   * cell if includeZeroCell is true.
   */
  public static Collection<Long> getCellIds(Location location,
      boolean includeZeroCell) {
    // A null location gives an empty set, so the result holds only the zero cell when
    // includeZeroCell is set, and nothing otherwise.
    Set<Long> cellIds;
    if (location != null) {
      cellIds = GeoCellUtil.cellIdsWithinRadius(location.getLatitude(), location.getLongitude(),
          500);
    } else {
      cellIds = new HashSet<Long>();
    }

    if (includeZeroCell) {
      cellIds.add(GeoCellUtil.ZERO_ID);
    }

    return cellIds;
  }

  /**
   * Builds bind placeholders for an IN list: 3 gives "?,?,?", and 0 or a negative number gives "".
   */
  private String placeholders(int n) {
    String placeholders = "";
    for (int i = 0; i < n; i++) {
      placeholders += "?";
      if (i + 1 < n) {
        placeholders += ",";
      }
    }
    return placeholders;
  }

  /**
   * SAVED holds the save time (see putSaved), so SAVED>0 selects every saved row no matter when it
   * was saved.
   */
  private String buildSavedSelection() {
    return String.format(Locale.US,
        "%s=0 AND (%s IS NULL OR %s=0) AND %s>0",
        "IS_PENDING_DELETE",
        "DISABLED_TOO_MANY_PROBLEMS",
        "DISABLED_TOO_MANY_PROBLEMS",
        "SAVED");
  }

  private String buildShownSelection() {
    // Only notifications shown within the last seven days.
    long cutoffTime = System.currentTimeMillis() - DateUtils.WEEK_IN_MILLIS;

    // cutoffTime is pasted into the format string as a plain number, and SHOWN is compared as a
    // timestamp. For example, with now at 1,000,000,000,000 ms the row must have SHOWN >
    // 999,395,200,000.
    return String.format(Locale.US,
        "%s=0 AND (%s IS NULL OR %s=0) AND %s%s AND %s>" + cutoffTime,
        "IS_PENDING_DELETE",
        "DISABLED_TOO_MANY_PROBLEMS",
        "DISABLED_TOO_MANY_PROBLEMS",
        "SHOWN", ">0",
        "SHOWN");
  }

  /**
   * Returns the list of notifications that the user can act on at the given location.
   */
  public CandidateList findCandidates(Location location) {
    // density counts every row that passes the feed filters, including ones already shown, while
    // candidates holds only unshown rows that pass every check.
    CandidateList result = new CandidateList();
    result.candidates = new LinkedList<Candidate>();
    result.density = 0;

    Cursor cursor = null;

    // Feeds the user has deselected.
    Set<String> deselectedFeeds = ScoutPreferences.getDeselectedFeeds(context);

    try {
      // Adds the zero cell, so rows stored under GeoCellUtil.ZERO_ID are read along with the cells
      // within 500 m of the location.
      String cellIdString = joinIds(getCellIds(location, true));
      long startTime = System.currentTimeMillis();
      // The cursor indices below follow the order of CANDIDATE_COLUMNS: 0 ID, 1 LATITUDE_E6, 2
      // LONGITUDE_E6, 3 RADIUS, 4 SHOWN, 5 FLAGS, 6 FEED, 7 SCORE, 8 PUBLISHED. Reordering that
      // array changes what each read returns.
      cursor = queryNotificationsInCells(cellIdString, CANDIDATE_COLUMNS);
      while (cursor.moveToNext()) {
        String sourceId = cursor.getString(6);
        // A row is skipped if its feed is deselected, missing from getFeeds, or not selectable, or
        // if that feed's category feed is deselected. The first call to getFeeds loads the feed
        // map.
        if (!deselectedFeeds.contains(sourceId)) {
          // Don't provide a card whose source is unknown or not selectable,
          // or whose category feed is deselected by the user.
          Feed source = getFeeds().get(sourceId);
          if (source == null || !source.isSelectable()) {
            continue;
          }
          Feed category = getFeeds().get(source.getCategory());
          if (category != null && deselectedFeeds.contains(category.getFeedId())) {
            continue;
          }
        } else {
          // Don't provide a card whose source is deselected.
          continue;
        }
        // Counted before the shown check, so shown rows still add to density.
        result.density++;
        // Don't return entries that have been shown.
        if (cursor.getLong(4) > 0) {
          continue;
        }

        Candidate candidate = new Candidate(cursor.getString(0));

        // Copy the accuracy, if present.
        int accuracy = 0;
        try {
          // RADIUS (index 3) stays in accuracy for the distance check below, and only a positive
          // radius is copied onto the candidate.
          accuracy = cursor.getInt(3);
          if (accuracy > 0) {
            candidate.setAccuracy(accuracy);
          }
        } catch (NumberFormatException e) {
          // No or invalid accuracy values.
        }

        Integer latE6 = cursor.getInt(1);
        // A latitude of 0 counts as no location: the row is kept without a location and skips the
        // distance check.
        if (latE6 == null || latE6 == 0) {
          // No location specified.
        } else {
          try {
            Integer lngE6 = cursor.getInt(2);
            Location loc = new Location("");
            // E6 values are degrees times a million, so 37422000 becomes 37.422.
            loc.setLatitude(latE6 / 1E6);
            loc.setLongitude(lngE6 / 1E6);

            if (location != null) {
              // Ignore notifications outside of the search radius.
              float distance = loc.distanceTo(location);
              // The allowed distance is the larger of 500 m and the row's radius. With RADIUS 800,
              // a row 600 m away is kept; with RADIUS 0 the limit is 500 m and that row is
              // skipped.
              double maxDistance = Math.max(500.0, accuracy);
              if (distance > maxDistance) {
                continue;
              }
            }

            candidate.setLocation(new LocationWrapper(loc));
          } catch (NumberFormatException e) {
            // We could not understand the location of the notification; ignore.
            continue;
          }
        }

        candidate.setBaseScore(cursor.getDouble(7));
        candidate.setSourceId(cursor.getString(6));
        candidate.setFlags(cursor.getInt(5));
        candidate.setPublicationTime(cursor.getLong(8));
        result.candidates.add(candidate);
      }
      long endTime = System.currentTimeMillis();
      DebugLog.debug("findCandidates query took " + (endTime - startTime) + "ms");
    } catch (IllegalStateException e) {
      DebugLog.warn("IllegalStateException when reading from notification cursor.");
    } finally {
      if (cursor != null && !cursor.isClosed()) cursor.close();
    }
    return result;
  }

  /**
   * Retrieves the notification for the given ID, or null if it couldn't be found.
   */
  public Notification getNotification(String id) {
    Cursor cursor = null;
    try {
      // Reads every column of the first row whose ID matches; with no match it returns null before
      // any conversion.
      cursor = provider.getReadableDatabase().query("notifications", null,
          "ID=?", new String[] { id }, null, null, null);
      if (!cursor.moveToFirst()) {
        return null;
      }
      ContentValues cv = new ContentValues();
      DatabaseUtils.cursorRowToContentValues(cursor, cv);
      return Notification.fromContentValues(cv);
    } finally {
      if (cursor != null && !cursor.isClosed()) cursor.close();
    }
  }

  public ScoutProvider getProvider() {
    return provider;
  }

  public List<ContentValues> getInteractions(int limit) {
    List<ContentValues> toret = Lists.newArrayList();
    Cursor cursor = null;
    try {
      // The limit goes in as a string; no ordering is asked for, so which rows come back is left
      // to SQLite.
      cursor = provider.getReadableDatabase().query("interactions",
          null, null, null, null, null, null, String.valueOf(limit));
      while (cursor.moveToNext()) {
        ContentValues cv = new ContentValues();
        DatabaseUtils.cursorRowToContentValues(cursor, cv);
        toret.add(cv);
      }
    } finally {
      if (cursor != null && !cursor.isClosed()) cursor.close();
    }
    return toret;
  }

  /**
   * Retrieves a list of the feeds that have been updated after the given time.
   */
  public List<Feed> getFeedsUpdatedSince(long time) {
    List<Feed> feeds = new ArrayList<Feed>();
    Cursor cursor = null;
    try {
      // Returns rows with UPDATED strictly after time, newest first. Rows come back as they are
      // stored, without localizeName.
      cursor = provider.getReadableDatabase().query("feeds",
          null, "UPDATED>?", new String[] {Long.toString(time)},
          null, null, "UPDATED DESC");
      while (cursor.moveToNext()) {
        ContentValues cv = new ContentValues();
        DatabaseUtils.cursorRowToContentValues(cursor, cv);
        Feed feed = new Feed();
        feed.fromContentValues(cv);
        feeds.add(feed);
      }
    } finally {
      if (cursor != null && !cursor.isClosed()) cursor.close();
    }
    return feeds;
  }

  public void deleteStaleNotifications(long syncTime, List<Long> cellIds) {
    // Works through the cells in groups of 10; for example, 25 cells run as batches of 10, 10 and
    // 5. Each batch first collects the IDs of rows never saved or shown and last updated before
    // syncTime, closes that cursor, and then deletes those IDs with bound placeholders.
    for (List<Long> cellIdsSubList : Lists.partition(cellIds, 10)) {
      String cellIdString = joinIds(cellIdsSubList);
      Set<String> idsSet = new HashSet<String>();
      Cursor cursor = null;
      try {
        cursor = provider.getReadableDatabase().query("notifications",
            new String[] {"ID"},
            "SAVED = 0 AND SHOWN = 0 AND UPDATED<? AND S2_CELLID IN (" + cellIdString + ")",
            new String[] {syncTime + ""},
            null, null, null);
        while (cursor.moveToNext()) {
          idsSet.add(cursor.getString(0));
        }
      } finally {
        if (cursor != null && !cursor.isClosed()) cursor.close();
      }
      // An empty batch issues no delete.
      if (idsSet.size() > 0) {
        String[] ids = new String[idsSet.size()];
        idsSet.toArray(ids);
        int deleted = provider.getWritableDatabase().delete("notifications",
            "ID IN (" + placeholders(ids.length) + ")", ids);
        DebugLog.debug(deleted + " notification(s) deleted from cache.");
      }
    }
  }

  public void upsertNotification(Notification n) {
    // UPDATED is stamped before conversion, so both the update and the insert store the new time.
    n.setUpdated(System.currentTimeMillis());
    ContentValues cv = n.toContentValues(context);
    SQLiteDatabase db = provider.getWritableDatabase();
    int updated = db.update("notifications", cv, "ID=?",
        new String[] {n.getId()});
    // Inserts only when no row has this ID; the update and the insert are separate statements with
    // no transaction around them.
    if (updated == 0) {
      db.insert("notifications", null, cv);
    }
  }

  public void saveNotificationAsync(final Notification notification,
      final Runnable onComplete) {
    new SaveNotificationTask(this, notification, onComplete).execute();
  }

  public void saveInteraction(Interaction interaction) {
    ContentValues values = new ContentValues();
    try {
      // If building the JSON fails, the error is logged and nothing is written; otherwise
      // InsertInteractionTask writes the row.
      values.put("ID", interaction.getInteractionId());
      values.put("DATA",
          interaction.toJsonString());
    } catch (JSONException e) {
      DebugLog.errorWithThrowable("Error creating CardInteraction", e);
      return;
    }
    (new InsertInteractionTask(this, values)).execute();
  }

  public void saveFeed(final Feed feed, boolean isSubscribed) {
    final ContentValues values = feed.toContentValues();
    // IS_NEW is removed, so updating an existing feed never changes its IS_NEW column.
    values.remove("IS_NEW");

    int updated = provider.getWritableDatabase().update("feeds",
        values, "ID=?", new String[]{feed.getFeedId()});
    // On insert, IS_NEW is set to true only for a feed that is not subscribed; a subscribed feed
    // is inserted without the column.
    if (updated <= 0) {
      if (!isSubscribed) {
        DebugLog.debug("Inserting new feed " + feed.getFeedId());
        values.put("IS_NEW", true);
      } else {
        DebugLog.debug("Inserting feed " + feed.getFeedId());
      }
      provider.getWritableDatabase().insert("feeds", null, values);
    } else {
      DebugLog.debug("Updating feed " + feed.getFeedId());
    }
  }

  public void updateNotification(String id, ContentValues values) {
    // Adds UPDATED to the caller's ContentValues object, so the caller sees the change.
    values.put("UPDATED", System.currentTimeMillis());
    provider.getWritableDatabase().update("notifications", values, "ID=?",
        new String[]{id});
  }

  /**
   * Updates a cache entry asynchronously.
   */
  public void updateNotificationAsync(String id, ContentValues values,
      final Runnable onCompleteAction) {
    new UpdateTableTask(this, id, values, onCompleteAction).execute();
  }

  /**
   * Updates a cache entry based on the JSON for the notification and the metadata for the feed
   * that the notification came from.
   *
   * @param id the local ID of the notification table row.
   * @param json the JSONObject with the notification fields.
   * @param metadataJson the JSONObject with the metadata for the notification's source feed.
   */
  public void updateNotificationFromJson(String id, JSONObject json, JSONObject metadataJson) {
    // Only keys present in the JSON are written, so missing fields keep their stored values. An
    // empty description or attribution is skipped as well.
    ContentValues cv = new ContentValues();
    String description = json.optString("description", "");
    if (!TextUtils.isEmpty(description)) {
      cv.put("DESCRIPTION", description);
    }
    String attribution = json.optString("attribution", "");
    if (!TextUtils.isEmpty(attribution)) {
      cv.put("ATTRIBUTION", attribution);
    }

    // When both are present, media wins and is stored as raw JSON text. photos becomes
    // newline-joined photoUrl values: [{"photoUrl":"a"},{"photoUrl":"b"}] gives "a\nb".
    if (json.has("media")) {
      cv.put("PHOTOS", json.optJSONArray("media").toString());
    } else if (json.has("photos")) {
      JSONArray photosArray = json.optJSONArray("photos");
      String[] urls = new String[photosArray.length()];
      for (int i = 0; i < photosArray.length(); i++) {
        urls[i] = photosArray.optJSONObject(i).optString("photoUrl");
      }
      cv.put("PHOTOS", TextUtils.join("\n", Arrays.asList(urls)));
    }
    if (json.has("soundUrl")) {
      cv.put("SOUND_URL", json.optString("soundUrl"));
    }
    if (json.has("saved")) {
      cv.put("SAVED", json.optString("saved"));
    }
    if (json.has("read")) {
      cv.put("READ", json.optString("read"));
    }
    if (json.has("shown")) {
      cv.put("SHOWN", json.optString("shown"));
    }
    if (json.has("score")) {
      cv.put("SCORE", json.optDouble("score"));
    }
    if (json.has("totalRead")) {
      cv.put("TOTAL_READ", json.optDouble("totalRead"));
    }
    if (json.has("totalSaved")) {
      cv.put("TOTAL_SAVED", json.optDouble("totalSaved"));
    }
    if (json.has("published")) {
      cv.put("PUBLISHED", json.optLong("published"));
    }

    // Update metadata from feed, if it was provided.
    if (metadataJson != null) {
      if (metadataJson.has("title")) {
        cv.put("TITLE", metadataJson.optString("title"));
      }
      if (metadataJson.has("feed")) {
        cv.put("FEED", metadataJson.optString("feed"));
      }
      if (metadataJson.has("latitude")) {
        // Degrees are turned into rounded E6 integers: 37.4220004 becomes 37422000.
        cv.put("LATITUDE_E6",
            Math.round(metadataJson.optDouble("latitude") * 1E6));
      }
      if (metadataJson.has("longitude")) {
        cv.put("LONGITUDE_E6",
            Math.round(metadataJson.optDouble("longitude") * 1E6));
      }
      if (metadataJson.has("lang")) {
        cv.put("LANG", metadataJson.optString("lang"));
      }
    }
    provider.getWritableDatabase().update("notifications", cv,
        "ID=?", new String[] { id });
  }

  public void deleteInteractions(List<ContentValues> interactions) {
    // Lists.transform returns a lazy view, so the formatter runs again each time ids is read, here
    // once for the log and once for the join. The joined strings go into the SQL text as they are,
    // with no bind arguments.
    List<String> ids = Lists.transform(interactions,
        new ContentIdFormatter(this));
    DebugLog.debug("Deleting interactions with ids " + ids);
    int deleted = provider.getWritableDatabase().delete("interactions",
        String.format("%s in (%s)", "ID", Joiner.on(",").join(ids)), null);
    DebugLog.debug("Deleted " + deleted + " interactions");
  }

  public void loadFeeds(Map<String, Feed> feedMap) {
    Cursor cursor = null;
    try {
      cursor = provider.getReadableDatabase().query("feeds",
          null, null, null, null, null, null, null);
      while (cursor.moveToNext()) {
        ContentValues cv = new ContentValues();
        DatabaseUtils.cursorRowToContentValues(cursor, cv);
        Feed feed = new Feed();
        feed.fromContentValues(cv);
        // Rows with an empty feed ID are skipped; a later row with the same ID replaces the
        // earlier one in the map.
        if (!TextUtils.isEmpty(feed.getFeedId())) {
          feed.localizeName(context);
          feedMap.put(feed.getFeedId(), feed);
        }
      }
    } finally {
      if (cursor != null && !cursor.isClosed()) cursor.close();
    }
  }

  /**
   * Only updates rows that already exist and never inserts. Entries with bad JSON are logged and
   * skipped, the whole batch runs in one transaction, and the method returns true in every case
   * that finishes.
   */
  public boolean replaceNotifications(JSONArray notificationsList) {
    if (notificationsList == null) {
      return true;
    }

    List<ContentValues> valuesList = new LinkedList<ContentValues>();

    for (int i = 0; i < notificationsList.length(); i++) {
      try {
        JSONObject jsonNotification = notificationsList.getJSONObject(i);
        String id = jsonNotification.optString("id");
        if (id == null) {
          DebugLog.warn("id not specified");
        } else {
          valuesList.add(Notification.contentValuesFromJson(jsonNotification));
        }
      } catch (JSONException e) {
        DebugLog.warnWithThrowable("Invalid json. Skipping this notification.", e);
      }
    }

    SQLiteDatabase db = provider.getWritableDatabase();
    db.beginTransaction();
    try {
      for (ContentValues values : valuesList) {
        // CONFLICT_IGNORE makes a row whose update hits a constraint conflict stay unchanged, and
        // the loop goes on.
        db.updateWithOnConflict("notifications", values,
            "ID=?",
            new String[]{values.getAsString("ID")},
            SQLiteDatabase.CONFLICT_IGNORE);
      }
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
    return true;
  }

  /**
   * Syncs the local cache with the notifications that the server returned.
   */
  public boolean syncNotifications(JSONArray notificationsList, JSONArray userStates) {
    if (notificationsList == null) {
      return true;
    }

    // Keep lists of deletion/insertion/updates.
    List<String> deleteList = new LinkedList<String>();
    List<ContentValues> updateList = new LinkedList<ContentValues>();
    List<ContentValues> insertList = new LinkedList<ContentValues>();

    // userStates is read by the same index as notificationsList, so state i applies to
    // notification i. A JSONException from either array skips only that entry.
    for (int i = 0; i < notificationsList.length(); i++) {
      try {
        JSONObject jsonNotification = notificationsList.getJSONObject(i);
        String id = jsonNotification.optString("id");
        Notification incoming = new Notification(jsonNotification);
        if (userStates != null) {
          incoming.readJson(userStates.getJSONObject(i));
        }
        ContentValues values = incoming.toContentValues(context);

        // Checks for an existing row before the write transaction opens, one query per entry.
        Notification existingRow = getNotification(id);
        if (existingRow == null) {
          // A new notification is inserted only if it is neither pending delete nor disabled; an
          // existing one is deleted if disabled and updated otherwise.
          if (!incoming.isPendingDelete() && !incoming.isDisabled()) {
            insertList.add(values);
          }
        } else {
          if (incoming.isDisabled()) {
            deleteList.add(id);
          } else {
            // These user-state columns are removed so that updating an existing row keeps the
            // local shown, read, saved, rating and similar values.
            values.remove("SHOWN");
            values.remove("READ");
            values.remove("UNLOCKED");
            values.remove("MAP_VIEWED");
            values.remove("SAVED");
            values.remove("RATING");
            values.remove("SELECTED_IMAGE");
            values.remove("SHARED");
            updateList.add(values);
          }
        }
      } catch (JSONException e) {
        DebugLog.warnWithThrowable("Invalid json. Skipping this notification.", e);
      }
    }

    SQLiteDatabase db = provider.getWritableDatabase();
    db.beginTransaction();
    try {
      // Deletes, then updates, then inserts, all in one transaction: if any statement throws,
      // endTransaction runs without success and the whole batch is rolled back.
      for (String idToDelete : deleteList) {
        db.delete("notifications",
            "ID=?", new String[]{idToDelete});
      }
      for (ContentValues values : updateList) {
        db.update("notifications", values,
            "ID=?",
            new String[]{values.getAsString("ID")});
      }
      for (ContentValues values : insertList) {
        db.insert("notifications", null, values);
      }
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
    return true;
  }

  /**
   * Counts the number of notifications that have been shown recently.
   */
  public long countShownNotifications() {
    Cursor c = null;
    try {
      SQLiteDatabase db = provider.getReadableDatabase();
      String query = String.format("SELECT COUNT(*) FROM %s WHERE %s",
          "notifications", buildShownSelection());
      // COUNT(*) always returns exactly one row, so moveToFirst always lands on a row.
      c = db.rawQuery(query, null);
      c.moveToFirst();
      return c.getLong(0);
    } finally {
      if (c != null && !c.isClosed()) {
        c.close();
      }
    }
  }

  public List<Notification> getNotificationsUpdatedSince(long time) {
    List<Notification> notifications = new ArrayList<Notification>();
    Cursor cursor = null;
    try {
      // Has no filter for pending delete, disabled or dates; it returns every row updated after
      // time, newest first.
      cursor = provider.getReadableDatabase().query("notifications",
          null, "UPDATED>?", new String[]{Long.toString(time)},
          null, null, "UPDATED DESC");
      while (cursor.moveToNext()) {
        ContentValues cv = new ContentValues();
        DatabaseUtils.cursorRowToContentValues(cursor, cv);
        Notification notification = new Notification();
        notification.readContentValues(cv);
        notifications.add(notification);
      }
    } finally {
      if (cursor != null && !cursor.isClosed()) cursor.close();
    }
    return notifications;
  }

  public void loadSubscribedFeeds(Map<String, Feed> subscribedFeeds) {
    Cursor cursor = null;
    try {
      // Matches CATEGORY equal to the empty string only; rows whose CATEGORY is NULL do not match.
      cursor = provider.getReadableDatabase().query("feeds",
          null, String.format(Locale.US, "%s==''",
              "CATEGORY"),
          null, null, null, null, null);
      while (cursor.moveToNext()) {
        ContentValues cv = new ContentValues();
        DatabaseUtils.cursorRowToContentValues(cursor, cv);
        Feed feed = new Feed();
        feed.fromContentValues(cv);
        // A feed must have a non-empty ID and be selectable to enter the map.
        if (!TextUtils.isEmpty(feed.getFeedId()) && feed.isSelectable()) {
          feed.localizeName(context);
          subscribedFeeds.put(feed.getFeedId(), feed);
        }
      }
    } finally {
      if (cursor != null && !cursor.isClosed()) cursor.close();
    }
  }

  /**
   * Counts the number of saved notifications.
   */
  public long countSavedNotifications() {
    Cursor c = null;
    try {
      SQLiteDatabase db = provider.getReadableDatabase();
      String query = String.format("SELECT COUNT(*) FROM %s WHERE %s",
          "notifications", buildSavedSelection());
      c = db.rawQuery(query, null);
      c.moveToFirst();
      return c.getLong(0);
    } finally {
      if (c != null && !c.isClosed()) {
        c.close();
      }
    }
  }

  /**
   * Gets a list of the shown notifications.
   */
  public List<Notification> getShownNotifications() {
    List<Notification> list = new LinkedList<Notification>();

    Cursor cursor = null;
    try {
      // Cards shown within the last seven days, most recently shown first.
      cursor = provider.getReadableDatabase().query("notifications",
          null, buildShownSelection(), null, null, null, "SHOWN DESC");
      while (cursor.moveToNext()) {
        ContentValues cv = new ContentValues();
        DatabaseUtils.cursorRowToContentValues(cursor, cv);
        list.add(Notification.fromContentValues(cv));
      }
    } finally {
      if (cursor != null && !cursor.isClosed()) cursor.close();
    }
    return list;
  }

  public List<Notification> getSavedNotifications() {
    List<Notification> list = new LinkedList<Notification>();

    Cursor cursor = null;
    try {
      // Sorting on the save time lists the most recently saved card first.
      cursor = provider.getReadableDatabase().query("notifications",
          null, buildSavedSelection(), null, null, null, "SAVED DESC");

      while (cursor.moveToNext()) {
        ContentValues cv = new ContentValues();
        DatabaseUtils.cursorRowToContentValues(cursor, cv);
        list.add(Notification.fromContentValues(cv));
      }
    } finally {
      if (cursor != null && !cursor.isClosed()) cursor.close();
    }
    return list;
  }

  /**
   * Gets the lazy-loaded map of all feeds, keyed by ID. This value is cached, and populated from
   * the cache on the first call to this method. DO NOT MODIFY the result.
   */
  public synchronized Map<String, Feed> getFeeds() {
    // Synchronized, so two threads cannot both load the map; after it returns, callers share the
    // same HashMap object.
    if (feedsById == null) {
      feedsById = new HashMap<String, Feed>();
      loadFeeds(feedsById);
    }
    return feedsById;
  }

  /**
   * Gets the lazy-loaded map of all subscribed feeds, keyed by ID. This value is cached, and
   * populated from the cache on the first call to this method. DO NOT MODIFY the result.
   */
  public synchronized Map<String, Feed> getSubscribedFeeds() {
    if (subscribedFeeds == null) {
      subscribedFeeds = new HashMap<String, Feed>();
      loadSubscribedFeeds(subscribedFeeds);
    }
    return subscribedFeeds;
  }

  /**
   * Invalidates a cache of queried values in this provider utility, including cached feed maps.
   * The map of all feeds and of just subscribed feeds is queried from the cache again the next time
   * {@link #getFeeds()} or {@link #getSubscribedFeeds()} is called. Should be called if the caller
   * is sure the contents of those values has changed.
   */
  public synchronized void invalidateCaches() {
    // The next call to getFeeds or getSubscribedFeeds reloads from the feeds table.
    feedsById = null;
    subscribedFeeds = null;
  }

  // Members of the feed preview, card list and nearby screens.

  public Feed getFeed(String feedId) {
    // May trigger the first feed load; returns null for an unknown ID.
    return getFeeds().get(feedId);
  }

  /**
   * Up to limit cards of one feed, newest first.
   */
  public List<Notification> getNotifications(String feedId, int limit) {
    // Excludes pending-delete and disabled rows but does not check STARTS or EXPIRES. Results are
    // ordered by PUBLISHED, and the limit is passed as a string.
    String selection = String.format(Locale.US, "%s=0 AND (%s IS NULL OR %s=0) AND %s=?",
        "IS_PENDING_DELETE", "DISABLED_TOO_MANY_PROBLEMS", "DISABLED_TOO_MANY_PROBLEMS", "FEED");
    return readNotifications(provider.getReadableDatabase().query("notifications", null,
        selection, new String[] {feedId}, null, null, "PUBLISHED DESC", String.valueOf(limit)));
  }

  /**
   * The saved cards of the given feeds (tags), or all saved cards for null.
   */
  public List<Notification> getNotifications(Set<String> feedIds) {
    // Filters the saved list in memory; an empty set returns nothing, while null returns every
    // saved card.
    List<Notification> list = new LinkedList<Notification>();
    for (Notification notification : getSavedNotifications()) {
      if (feedIds == null || feedIds.contains(notification.getFeed())) {
        list.add(notification);
      }
    }
    return list;
  }

  /**
   * The current cards in the given cells, keyed by id.
   */
  public Map<String, Notification> getNotificationsInCells(Collection<Long> cellIds) {
    // Passing null columns reads every column. If two rows share an ID, the later one replaces the
    // earlier one in the map.
    Map<String, Notification> map = new HashMap<String, Notification>();
    for (Notification notification : readNotifications(
        queryNotificationsInCells(joinIds(cellIds), null))) {
      map.put(notification.getId(), notification);
    }
    return map;
  }

  /**
   * Takes ownership of the cursor and always closes it, even if converting a row throws.
   */
  private List<Notification> readNotifications(Cursor cursor) {
    List<Notification> list = new LinkedList<Notification>();
    try {
      while (cursor.moveToNext()) {
        ContentValues cv = new ContentValues();
        DatabaseUtils.cursorRowToContentValues(cursor, cv);
        list.add(Notification.fromContentValues(cv));
      }
    } finally {
      cursor.close();
    }
    return list;
  }

  /** SAVED holds the time the card was saved; 0 means not saved. */
  public void putSaved(ContentValues values, boolean saved) {
    // Storing the current time rather than a flag is what lets SAVED>0 pick out saved cards and
    // SAVED DESC sort them by save time.
    values.put("SAVED", saved ? System.currentTimeMillis() : 0L);
  }

  public void putSavedTime(ContentValues values, long time) {
    // Writes the time as given, so 0 marks the card as not saved.
    values.put("SAVED", time);
  }

  public void markSaved(ContentValues values) {
    // Same as putSaved(values, true): stamps the current time.
    putSaved(values, true);
  }
}
