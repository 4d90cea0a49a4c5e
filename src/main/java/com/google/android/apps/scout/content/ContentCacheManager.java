package com.google.android.apps.scout.content;

import android.accounts.Account;
import android.app.AlarmManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.google.android.apps.scout.DebugLog;
import com.google.android.apps.scout.ScoutApplication;
import com.google.android.apps.scout.util.ScoutPreferences;
import com.google.android.apps.scout.util.ScoutRpc;
import com.google.common.base.Stopwatch;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The class <code>ContentCacheManager</code> manages the <code>ContentProvider</code> which
 * caches the S2 cell update times.
 */
public class ContentCacheManager {

  /**
   * Seven days in milliseconds, 604,800,000.
   */
  private static final long DUMP_OLD_CELLS_TIME = 7 * 24 * 3600 * 1000L;
  private static final int MAX_PRUNE_COUNT = 64;
  
  private ScoutProvider dbHelper;
  private Context context;
  private Map<Long, QueryState> cellStates;
  private Account account;
  ProviderUtils providerUtils;
    
  /**
   * One pool shared by all instances, so at most 8 cell tasks run at once.
   */
  private static final ExecutorService executor = Executors.newFixedThreadPool(8);
  
  public ContentCacheManager(Context context) {
    this.context = context;
    this.account = ScoutPreferences.getSelectedAccount(context);
    // A selected account is required; without one construction fails.
    if (!(account != null)) throw new RuntimeException("ACCOUNT is NULL");
    ScoutApplication app = ScoutApplication.from(context);
    this.providerUtils = app.getProviderUtils();
    this.dbHelper = providerUtils.getProvider();
  }

  private void sendQuery(long s2CellId, QueryState queryState, long lastChangedTime) {
    QueryRpcCallback callback = new QueryRpcCallback(this, queryState, s2CellId);
    DebugLog.debug("Sending query RPC for s2CellId=" + s2CellId);
    Stopwatch timer = Stopwatch.createStarted();
    if (!ScoutRpc.queryCells(context, account, s2CellId, lastChangedTime, callback)) {
        // A FAILED state makes the next updateCell for this cell query again.
        queryState.status = QueryStatus.UPDATE_FAILED;
    }
    timer.stop();
    long elapsed = timer.elapsed(TimeUnit.MILLISECONDS);
    DebugLog.debug("Query RPC took " + elapsed + "ms");
  }
  
  /**
   * Delete cells from the database.
   * 
   * @param s2CellIds the list of cells to delete
   */
  private void deleteCells(List<Long> s2CellIds) {
    try {
      SQLiteDatabase db = dbHelper.getWritableDatabase();
      String selection = "S2_CELLID IN (" + ProviderUtils.joinIds(s2CellIds) + ")";
      db.delete("s2cells", selection, null);
    } catch (SQLiteException ex) {
      DebugLog.warn("Unabled to get writable db.");
    }

  }
  
  /**
   * Write the given map of cell update states to the database.
   * 
   * @param cellStates the set of cell update states
   */
  synchronized void persistCells(Map<Long, QueryState> cellStates) {
    try {
      SQLiteDatabase db = dbHelper.getWritableDatabase();
      db.beginTransaction();
      try {
        for (Map.Entry<Long, QueryState> entry : cellStates.entrySet()) {
          ContentValues values = new ContentValues();
          values.put("S2_CELLID", entry.getKey());
          values.put("LAST_UPDATE_TIME", entry.getValue().lastUpdateTime);
          values.put("LAST_CHANGED_TIME", entry.getValue().lastChangedTime);
          // Replacing on conflict keeps one row per cell id; the transaction commits all rows
          // together or none.
          db.insertWithOnConflict("s2cells", null, values,SQLiteDatabase.CONFLICT_REPLACE);
        }
        db.setTransactionSuccessful();
      } finally {
        db.endTransaction();
      }
    } catch (SQLiteException ex) {
      DebugLog.warn("Unable to get writable db.");
    }
  }

  /**
   * If the in memory set of cell update states are not loaded, load them.
   */
  private synchronized void ensureLoaded() {
    if (cellStates == null) {
      // Loaded once; later calls reuse the same map.
      cellStates = loadCells();
    }
  }

  /**
   * Load the cell update states from the database.
   * 
   * @return the cell update state map, empty if the database could not be read
   */
  private Map<Long, QueryState> loadCells() {
    Map<Long, QueryState> result = new HashMap<Long, QueryState>();
    try {
      SQLiteDatabase db = dbHelper.getReadableDatabase();
      // Get all S2Cells with their update times from the database.
      Cursor c = db.query("s2cells", null, null, null, null, null, null);
      while (c.moveToNext()) {
        QueryState state = new QueryState();
        // Column indexes assume the table order id, update time, changed time.
        state.lastUpdateTime = c.getLong(1 /*LAST_UPDATE_TIME*/);
        state.lastChangedTime = c.getLong(2 /*LAST_CHANGED_TIME*/);
        result.put(c.getLong(0 /* S2CELL_ID*/), state);
      }
      c.close();
    } catch (SQLiteException ex) {
      DebugLog.warn("Unabled to get readable db.");
    }
    return result;
  }
  
  /**
   * Update the cache of the given S2 Cell identifier at the given last changed time.
   * 
   * @param lastChangedTime the changed time to update the cache for
   * @param s2CellId the S2 Cell identifier to update
   * 
   * @return the result of the update request
   */
  public UpdateResult updateCell(long lastChangedTime, long s2CellId) {
    boolean doQuery = false;
    long oldChangedTime = 0;
    CountDownLatch latch = null;
    // get metadata for this cell from the database
    ensureLoaded();
    QueryState queryState = null;
    // The lookup and the switch to PENDING happen under one lock, so only one thread sends the
    // query for a given cell while others wait on its latch.
    synchronized (cellStates) {
      queryState = cellStates.get(s2CellId);
      if (queryState == null) {
        doQuery = true;
      } else {
        oldChangedTime = queryState.lastChangedTime;
        if (queryState.status == QueryStatus.PENDING) {
          latch = queryState.latch;
        } else if (queryState.status == QueryStatus.UPDATE_FAILED) {
          // server error, try again
          doQuery = true;
        } else if (lastChangedTime > queryState.lastUpdateTime + AlarmManager.INTERVAL_DAY) {
          // if in last 24h, assume its been checked recently enough
          doQuery = true;
        }
      }
      if (doQuery) {
        queryState = new QueryState();
        cellStates.put(s2CellId, queryState);
        queryState.status = QueryStatus.PENDING;
        queryState.latch = new CountDownLatch(1);
        // The update time is recorded when the query starts, not when it finishes.
        queryState.lastUpdateTime = lastChangedTime;
      }
    }
    if (latch != null) {
      try {
        // After an interrupt the status may still be PENDING, which maps to UPDATE_FAILED.
        latch.await();
      } catch (InterruptedException ex) {
        // attempt to proceed
      }
    } else if (doQuery) {
      // For a cell not yet cached, oldChangedTime is 0.
      sendQuery(s2CellId, queryState, oldChangedTime);
      // Waiting threads are released only after sendQuery returns, so they read the status it left
      // behind.
      queryState.latch.countDown();
    } else {
      return UpdateResult.NOT_NEEDED;
    }
    return queryState.status == QueryStatus.UPDATED ? UpdateResult.UPDATED
        : queryState.status == QueryStatus.UPDATED_NO_CHANGES ? UpdateResult.UPDATED_NO_CHANGES
            : UpdateResult.UPDATE_FAILED;
  }

  /**
   * Update the cache of multiple S2 Cell identifiers at the given last-changed time.
   * 
   * @param lastChangedTime the cache snap-shot time
   * @param s2CellIds a list of the S2 Cell identifiers to update
   * @param failedCells an empty list which will be populated with the ids of those cells whose update failed
   * @return the combined result of the update requests
   */
  public UpdateResult updateCells(final long lastChangedTime, Collection<Long> s2CellIds,
      final Collection<Long> failedCells) {
    // Use default update behavior for each cell in s2CellIds
    final AtomicBoolean anyUnchanged = new AtomicBoolean(false);
    final AtomicBoolean anyUpdated = new AtomicBoolean(false);
    final AtomicBoolean anyFailed = new AtomicBoolean(false);
    final CountDownLatch latch = new CountDownLatch(s2CellIds.size()); 
    for (Long s2CellId : s2CellIds) {
      executor.submit(new CellUpdateTask(this, 
          lastChangedTime, s2CellId, anyFailed, failedCells, anyUpdated, anyUnchanged, latch));
    } 
    try {
      // Waits at most 30 seconds; on timeout the flags are read as they stand and unfinished tasks
      // keep running.
      latch.await(30, TimeUnit.SECONDS);
    } catch (InterruptedException ex) {
          DebugLog.debug("updating content for timed-out");
          return UpdateResult.UPDATE_FAILED;
    }
    // A failure outranks every other outcome.
    return anyFailed.get() ? UpdateResult.UPDATE_FAILED
        : anyUpdated.get() ? UpdateResult.UPDATED
            : anyUnchanged.get() ? UpdateResult.UPDATED_NO_CHANGES
                : UpdateResult.NOT_NEEDED;
  }

  /**
   * Remove up to {@link #MAX_PRUNE_COUNT} cache entries more than
   * {@link #DUMP_OLD_CELLS_TIME} old.
   */
  public void pruneOldCells() {
    ensureLoaded();
    // Rounds now down to a whole day since the epoch, then goes back seven days: at 10.5 days the
    // cutoff is 3 days.
    long dumpTime = System.currentTimeMillis() / AlarmManager.INTERVAL_DAY
        * AlarmManager.INTERVAL_DAY - DUMP_OLD_CELLS_TIME;
    List<Long> removed = new LinkedList<Long>();
    // Ids are collected first and removed afterwards, because removing from the map while
    // iterating its entry set would throw ConcurrentModificationException.
    synchronized (cellStates) {
      for (Map.Entry<Long, QueryState> e : cellStates.entrySet()) {
        Long s2cellId = e.getKey();
        if (e.getValue().lastUpdateTime < dumpTime) {
          removed.add(s2cellId);
          // At most 64 cells are pruned per call; older ones remaining are left for later calls.
          if (removed.size() >= MAX_PRUNE_COUNT) {
            break;
          }
        }
      }
      // remove out of date cells from cellStates
      for (long s2CellId : removed) {
        cellStates.remove(s2CellId);
      }
    }
    // Database rows and notifications are deleted outside the lock, and only when something was
    // removed.
    if (!removed.isEmpty()) {
      deleteCells(removed);
      long syncTime = ScoutPreferences.getClientSyncTime(context, account.name);
      providerUtils.deleteStaleNotifications(syncTime, removed);
    }
  }

  /**
   * The cards stored for the given cells, keyed by id.
   */
  public Map<String, Notification> getNotifications(Collection<Long> s2CellIds) {
    return providerUtils.getNotificationsInCells(s2CellIds);
  }
}
