package com.google.android.apps.scout.content;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.google.android.apps.scout.DebugLog;
import com.google.android.apps.scout.services.TaskService;
import com.google.android.apps.scout.util.ScoutPreferences;

/**
 * SQLite helper for the Scout cache.
 */
public class ScoutProvider extends SQLiteOpenHelper {
  /**
   * Database name.
   */
  private static final String DB_NAME = "scout.db";
  /**
   * Database version. An upgrade drops all tables and resets the sync times.
   */
  private static final int DB_VERSION = 21;

  /**
   * Kept so onUpgrade can read the account and reset its sync times; the helper callbacks receive
   * only the database.
   */
  private Context context;

  /**
   * Creates a ScoutProvider instance.
   * 
   * @param context A Context for this DB.
   */
  public ScoutProvider(Context context) {
    // A null cursor factory selects the default cursors. Raising DB_VERSION makes the next open
    // run onUpgrade, which discards every cached row.
    super(context, DB_NAME, null, DB_VERSION);
    this.context = context;
  }

  /**
   * Starts a background-service intent to trigger sync with the server.
   *
   * @param context The context to use.
   */
  private static void sendSyncIntent(Context context) {
    DebugLog.debug("Sending sync.");
    // The service is started, not bound, so this returns before any sync happens.
    Intent syncIntent = new Intent(context, TaskService.class);
    syncIntent.putExtra("sync", true);
    context.startService(syncIntent);
  }

  /**
   * Creates the database tables.
   *
   * @param db The DB instance to update.
   */
  private void createTables(SQLiteDatabase db) {
    // Creates content table.
    db.execSQL("CREATE TABLE notifications ("
        + "ID TEXT PRIMARY KEY, "
        + "ACCURACY INTEGER, "
        + "ATTRIBUTION TEXT, "
        + "AVERAGE_STAR_RATING REAL, "
        + "BUMPER_URL TEXT, "
        + "FEED TEXT, "
        + "DESCRIPTION TEXT, "
        + "DISABLED_TOO_MANY_PROBLEMS INTEGER, "
        + "DISTANCE REAL, "
        + "EXPIRES INTEGER, "
        + "FLAGS INTEGER, "
        + "ICON_URL TEXT, "
        + "IMAGE_VIEWED INTEGER, "
        + "IS_PENDING_DELETE INTEGER, "
        + "LANG STRING, "
        + "LABEL STRING, "
        + "LATITUDE_E6 INTEGER, "
        + "LONGITUDE_E6 INTEGER, "
        + "MAP_VIEWED INTEGER, "
        + "MODIFIED INTEGER, "
        + "PHOTOS TEXT, "
        + "NUM_STAR_RATINGS INTEGER, "
        + "PREDICTED_STAR_RATING REAL, "
        + "PROBLEM_ID INTEGER, "
        + "PROBLEM_TEXT TEXT, "
        + "PUBLISHED INTEGER, "
        + "RADIUS INTEGER, "
        + "RATING INTEGER, "
        + "READ INTEGER, "
        + "REQUESTED INTEGER, "
        + "S2_CELLID INTEGER, "
        + "SAVED INTEGER, "
        + "SELECTED_IMAGE INTEGER, "
        + "SENT INTEGER, "
        + "SHARED INTEGER, "
        + "SHOWN INTEGER, "
        + "STAR_RATING INTEGER, "
        + "SOUND_URL TEXT, "
        + "STARTS INTEGER, "
        + "TITLE TEXT, "
        + "TRANSLATED INTEGER, "
        + "UNLOCKED INTEGER, "
        + "UPDATED INTEGER, "
        + "SCORE REAL, "
        + "TOTAL_SAVED INTEGER, "
        + "TOTAL_READ INTEGER, "
        + "USER_IMAGES TEXT);");

    // Creates feed table.
    db.execSQL("CREATE TABLE feeds (ID TEXT PRIMARY KEY,"
        + "NAME TEXT, "
        + "SHORT_NAME TEXT, "
        + "COLOR TEXT, "
        + "ICON_URL TEXT, "
        + "CATEGORY TEXT, "
        + "UPDATED INTEGER, "
        + "VOTE INTEGER, "
        + "DESCRIPTION TEXT, "
        + "ORDERING TEXT, "
        + "URL TEXT, "
        + "ATTRIBUTION TEXT, "
        + "BUMPER_URL TEXT, "
        + "UNSUBSCRIBED_BY_DEFAULT INTEGER, "
        + "PING_INTERVAL_SECONDS INTEGER, "
        + "LANG STRING, "
        + "IS_SELECTABLE INTEGER, "
        + "IS_NEW INTEGER);");

    // S2 cell table.
    db.execSQL("CREATE TABLE s2cells (S2_CELLID TEXT PRIMARY KEY,"
        + "LAST_UPDATE_TIME INTEGER, "
        + "LAST_CHANGED_TIME INTEGER);");

    // Interaction table.
    db.execSQL("CREATE TABLE interactions (ID TEXT PRIMARY KEY,"
        + "DATA STRING);");
  }

  /**
   * Creates indexes on the database tables.
   * 
   * @param db The DB instance to update.
   */
  private void createIndexes(SQLiteDatabase db) {
    // Indexes change only query cost, never results. These names must match the DROP INDEX
    // statements in recreateDatabase.
    db.execSQL("CREATE INDEX candidate_index ON notifications(ID,IS_PENDING_DELETE,STARTS,"
        + "EXPIRES,S2_CELLID)");

    db.execSQL("CREATE INDEX clear_notifications_index ON notifications(SAVED,SHOWN,S2_CELLID,"
        + "UPDATED)");
  }

  /**
   * Deletes then re-creates the database. Used when the schema changes.
   * 
   * @param db The DB instance to update.
   */
  private void recreateDatabase(SQLiteDatabase db) {
    // Tables are dropped before the indexes. SQLite removes a table's indexes along with it, so
    // the later DROP INDEX lines normally find nothing, and IF EXISTS keeps them from failing.
    db.execSQL("DROP TABLE IF EXISTS notifications;");
    db.execSQL("DROP TABLE IF EXISTS feeds;");
    db.execSQL("DROP TABLE IF EXISTS s2cells;");
    db.execSQL("DROP TABLE IF EXISTS interactions;");
    db.execSQL("DROP INDEX IF EXISTS candidate_index;");
    db.execSQL("DROP INDEX IF EXISTS clear_notifications_index;");

    // Order matters: the indexes refer to the notifications table, so it must exist first.
    createTables(db);
    createIndexes(db);
  }

  /**
   * Recreates the database.
   */
  public void reset() {
    // Opening for writing may itself run onCreate or onUpgrade first. The tables are then dropped
    // and rebuilt, losing every cached row. Unlike onUpgrade, this leaves the sync times as they
    // are.
    SQLiteDatabase db = getWritableDatabase();
    recreateDatabase(db);
  }

  /**
   * Initializes tables if the DB does not yet exist.
   * 
   * @param db The DB instance to create.
   */
  @Override
  public void onCreate(SQLiteDatabase db) {
    // Runs once for a new database file. The CREATE statements have no IF NOT EXISTS, so any table
    // added here also needs a DROP in recreateDatabase, or an upgrade fails creating it again.
    createTables(db);
    createIndexes(db);
  }

  /**
   * Resets the database DB on version change.
   * 
   * @param db The DB instance to update.
   * @param oldVersion Old version number.
   * @param newVersion New version number.
   */
  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    // Any newer version drops all data, whatever the old version was; there is no step-by-step
    // migration.
    DebugLog.debug(String.format("Upgrading DB from version %d to %d", oldVersion, newVersion));

    // Drop and recreate the cache.
    recreateDatabase(db);

    // Reset the sync time so we will pull all data from the server.
    String account = ScoutPreferences.getAccount(context);
    if (!TextUtils.isEmpty(account)) {
      // Zero for both times makes the next sync fetch everything, refilling the tables that were
      // just emptied.
      ScoutPreferences.setServerSyncTime(context, account, 0L);
      ScoutPreferences.setClientSyncTime(context, account, 0L);
      sendSyncIntent(context);
    }
  }
}
