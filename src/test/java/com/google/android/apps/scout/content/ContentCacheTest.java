/*
 * Tests ContentCacheManager, which fetches cards per geographic cell from the server and records
 * each cell's last change time in the s2cells table. Two cards lie in the cell at a waterfront
 * point, and a third lies in a far cell; CELL and FAR_CELL are computed from those coordinates
 * with GeoCellUtil. The tests pass explicit times to updateCell to move days forward. They cover
 * refresh after a day, reporting of failed cells, a dropped cell table, and pruning of old cells
 * together with cards that nothing else keeps.
 */
package com.google.android.apps.scout.content;

import static com.google.android.apps.scout.ServerFixture.NAME;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.google.android.apps.scout.ScoutApplication;
import com.google.android.apps.scout.ServerFixture;
import com.google.android.apps.scout.util.ScoutPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ScoutServer;

/** The S2 cell cache against the server stand-in, in-process. */
@RunWith(RobolectricTestRunner.class)
public class ContentCacheTest {
  /**
   * a and b are about 90 m apart in CELL; c lies at FAR_CELL's point.
   */
  private static final String DATA = "{feeds:[{id:'f',name:'F',category:'',isSelectable:true}],"
      + "cards:[{id:'a',feed:'f',title:'A',latitude:37.7957,longitude:-122.3936,score:1},"
      + "{id:'b',feed:'f',title:'B',latitude:37.7949,longitude:-122.3933,score:2},"
      + "{id:'c',feed:'f',title:'C',latitude:40.7128,longitude:-74.006,score:3}]}";
  /**
   * One day in milliseconds, used to shift the times given to updateCell.
   */
  private static final long DAY = AlarmManager.INTERVAL_DAY;
  private static final long CELL = GeoCellUtil.cellIdAt(37.7957, -122.3936);
  private static final long FAR_CELL = GeoCellUtil.cellIdAt(40.7128, -74.006);

  private Context context;
  private ScoutServer server;
  private ProviderUtils store;
  private ContentCacheManager cache;

  @Before
  public void setUp() throws Exception {
    context = RuntimeEnvironment.getApplication();
    server = ServerFixture.start(context, new JSONObject(DATA));
    store = ScoutApplication.from(context).getProviderUtils();
    cache = ScoutApplication.from(context).getContentCacheManager();
  }

  @After
  public void tearDown() {
    server.stop();
  }

  @Test
  public void queryForCellStoresItsCards() {
    List<Long> failed = new ArrayList<Long>();
    // updateCells adds the ids of cells it could not fetch to failed; here there are none.
    assertEquals(UpdateResult.UPDATED,
        cache.updateCells(System.currentTimeMillis(), Arrays.asList(CELL), failed));

    assertTrue(failed.isEmpty());
    assertEquals("A", store.getNotification("a").getTitle());
    assertEquals("B", store.getNotification("b").getTitle());
    // c lies in another cell, so fetching CELL does not store it.
    assertNull(store.getNotification("c"));
    assertTrue(storedChangedTime(CELL) > 0);
  }

  @Test
  public void cellIsQueriedAgainOnlyAfterADayAndThenForChangesOnly() {
    long now = System.currentTimeMillis();
    assertEquals(UpdateResult.UPDATED, cache.updateCell(now, CELL));
    ContentValues local = new ContentValues();
    local.put("TITLE", "Local");
    // A local edit to a's title, to see whether a later refresh overwrites it.
    store.updateNotification("a", local);

    // Half a day later the cell is still fresh, so no request is made.
    assertEquals(UpdateResult.NOT_NEEDED, cache.updateCell(now + DAY / 2, CELL));
    // A day later the cell is asked again, for cards changed since the server's last answer:
    // the scores come back, the unchanged card is not sent again.
    assertEquals(UpdateResult.UPDATED, cache.updateCell(now + 2 * DAY, CELL));
    // The refresh a day later asked only for changes, and a had none on the server, so the local
    // title survives.
    assertEquals("Local", store.getNotification("a").getTitle());
  }

  @Test
  public void failedCellIsReportedAndQueriedAgain() throws Exception {
    // With the server down, the cell is reported in failed and nothing is stored.
    server.stop();
    List<Long> failed = new ArrayList<Long>();
    assertEquals(UpdateResult.UPDATE_FAILED,
        cache.updateCells(System.currentTimeMillis(), Arrays.asList(CELL), failed));
    assertEquals(Arrays.asList(CELL), failed);
    assertNull(store.getNotification("a"));

    // A new server gets a new port, so the base URL is stored again; the failed cell was not
    // marked as fetched, so it is queried again.
    server = new ScoutServer(new JSONObject(DATA)).start(0);
    ScoutPreferences.setBaseUrl(context, server.getBaseUrl());
    assertEquals(UpdateResult.UPDATED, cache.updateCell(System.currentTimeMillis(), CELL));
    assertNotNull(store.getNotification("a"));
  }

  @Test
  public void unreadableCellTableStillQueriesTheCell() {
    // Dropping s2cells breaks reading and writing of cell times; updateCell still fetches and
    // stores the cards, and pruneOldCells is expected not to throw.
    store.getProvider().getWritableDatabase().execSQL("DROP TABLE s2cells");
    assertEquals(UpdateResult.UPDATED, cache.updateCell(System.currentTimeMillis(), CELL));
    assertEquals("A", store.getNotification("a").getTitle());
    cache.pruneOldCells();
  }

  @Test
  public void pruningDropsWeekOldCellsAndTheirUnkeptCards() {
    long now = System.currentTimeMillis();
    // CELL is recorded as fetched ten days ago and FAR_CELL as fetched now.
    cache.updateCell(now - 10 * DAY, CELL);
    cache.updateCell(now, FAR_CELL);
    Notification saved = store.getNotification("b");
    // b is marked saved, which should keep it after its cell is pruned.
    saved.setSaved(now);
    store.upsertNotification(saved);
    ScoutPreferences.setClientSyncTime(context, NAME, now + 1000);

    cache.pruneOldCells();

    // a goes with its old cell, b stays because it is saved, and c stays because FAR_CELL is
    // fresh.
    assertNull(store.getNotification("a"));
    assertNotNull(store.getNotification("b"));
    assertNotNull(store.getNotification("c"));
    // The pruned cell's row is gone, so the helper returns -1.
    assertEquals(-1, storedChangedTime(CELL));
    assertTrue(storedChangedTime(FAR_CELL) > 0);
    // A pruned cell is no longer cached, so it is queried again.
    assertEquals(UpdateResult.UPDATED, cache.updateCell(now, CELL));
    assertNotNull(store.getNotification("a"));
  }

  /** The stored LAST_CHANGED_TIME of a cell, -1 without a row. */
  private long storedChangedTime(long cell) {
    // Reads the row straight from the database by S2_CELLID, with the cell id bound as a string.
    Cursor c = store.getProvider().getReadableDatabase().query("s2cells",
        new String[] {"LAST_CHANGED_TIME"}, "S2_CELLID=?", new String[] {String.valueOf(cell)},
        null, null, null);
    try {
      // The cursor is closed in finally whether or not a row was found.
      return c.moveToFirst() ? c.getLong(0) : -1;
    } finally {
      c.close();
    }
  }
}
