/*
 * Runs ScoutRpc and the AuthClient transport end to end against an in-process ScoutServer that
 * ServerFixture starts with sample cards around one point. setUp starts a server and the fixture
 * account for each test, and tearDown stops it. The tests cover paged search, S2 cell queries with
 * change times, content lookup by id, and batches whose results line up with their requests by
 * index. The last test uses its own JDK HttpServer instead, to see which HTTP refusals make
 * AuthClient drop its cached token.
 */
package com.google.android.apps.scout.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.accounts.Account;
import android.content.Context;
import android.location.Location;

import com.google.android.apps.scout.ServerFixture;
import com.google.common.geometry.S2CellId;
import com.google.common.geometry.S2LatLng;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import rpc.AuthClient;
import rpc.KeyValue;
import rpc.ResultListener;
import rpc.RpcException;
import server.ScoutServer;

/** ScoutRpc and the rpc transport against the server stand-in, in-process, with the sample data. */
@RunWith(RobolectricTestRunner.class)
public class RpcTest {
  /**
   * The centre point for the search and the cell query; the expected ids below hold only for the
   * sample data around it.
   */
  private static final double LAT = 37.7955;
  private static final double LNG = -122.3937;
  private Context context;
  private Account account;
  private ScoutServer server;

  @Before
  public void setUp() throws Exception {
    context = RuntimeEnvironment.getApplication();
    // Started before each test and stopped after it, so every test talks to its own server run.
    server = ServerFixture.start(context);
    account = ServerFixture.ACCOUNT;
  }

  @After
  public void tearDown() {
    server.stop();
  }

  @Test
  public void searchPagesNearestFirstWithinRadius() throws Exception {
    List<String> ids = new ArrayList<String>();
    float last = 0;
    String cursor = null;
    // Each page's cursor is passed back in until a page has none, so the ids gathered cover every
    // page in order.
    do {
      JSONObject page = ScoutRpc.search(context, account, LAT, LNG, 1000, null, null, 3, 0,
          cursor, false);
      JSONArray cards = page.getJSONArray("notifications");
      // Every card in a page comes with its content entry, so the two arrays have equal length.
      assertEquals(cards.length(), page.getJSONArray("contents").length());
      for (int i = 0; i < cards.length(); i++) {
        // distanceBetween writes metres into meters[0]. Each distance must be within 1000 m and
        // not below the previous one, and because last carries over, this also holds across page
        // boundaries.
        float[] meters = new float[1];
        Location.distanceBetween(LAT, LNG, cards.getJSONObject(i).getDouble("latitude"),
            cards.getJSONObject(i).getDouble("longitude"), meters);
        assertTrue(meters[0] <= 1000 && meters[0] >= last);
        last = meters[0];
        ids.add(cards.getJSONObject(i).getString("id"));
      }
      // A missing cursor key gives the null fallback, which ends the loop.
      cursor = page.optString("cursor", null);
    } while (cursor != null);
    // The exact nearest-first order for the sample data; changing the data or the sort changes
    // this list.
    assertEquals(Arrays.asList("c1", "c2", "c4", "c7", "c10", "c9", "c5"), ids);
  }

  @Test
  public void queryReturnsTheCellsCardsAndNextMinChangedTime() throws Exception {
    // The level-12 S2 cell that contains the centre point; every card returned must lie inside it.
    S2CellId cell = S2CellId.fromLatLng(S2LatLng.fromDegrees(LAT, LNG)).parent(12);
    JSONObject first = query(cell.id(), null);
    JSONArray cards = first.getJSONArray("notifications");
    List<String> ids = new ArrayList<String>();
    for (int i = 0; i < cards.length(); i++) {
      JSONObject card = cards.getJSONObject(i);
      assertTrue(cell.contains(S2CellId.fromLatLng(
          S2LatLng.fromDegrees(card.getDouble("latitude"), card.getDouble("longitude")))));
      ids.add(card.getString("id"));
    }
    assertTrue(ids.contains("c1"));
    assertFalse(ids.contains("c8"));
    // Asked again from nextMinChangedTime, nothing has changed; the scores still come.
    JSONObject again = query(cell.id(), first.getLong("nextMinChangedTime"));
    assertEquals(0, again.getJSONArray("notifications").length());
    // contentScores still has one entry per card of the first reply, even though no card bodies
    // come back.
    assertEquals(cards.length(), again.getJSONArray("contentScores").length());
  }

  /**
   * Makes the asynchronous queryCells wait for its answer. The callback stores the result and
   * counts the latch down, while onEmpty counts down without storing one, so the method then
   * returns null. queryCells must return true, and the answer must arrive within 10 seconds or the
   * test fails.
   */
  private JSONObject query(long cell, Long since) throws InterruptedException {
    // A one-element array lets the anonymous callback hand its result back to this method.
    final JSONObject[] reply = new JSONObject[1];
    final CountDownLatch done = new CountDownLatch(1);
    assertTrue(ScoutRpc.queryCells(context, account, cell, since, new JsonObjectCallback() {
      @Override
      public void onResult(JSONObject result) {
        reply[0] = result;
        done.countDown();
      }

      @Override
      public void onEmpty() {
        done.countDown();
      }
    }));
    assertTrue(done.await(10, TimeUnit.SECONDS));
    return reply[0];
  }

  @Test
  public void getNotificationContentsGivesNullForAnUnknownId() throws Exception {
    // The contents follow the order of the requested ids: entry 0 is c1, and entry 1 is JSON null
    // for the id the server does not know.
    JSONObject reply = ScoutRpc.getNotificationContents(context, account,
        new String[] {"c1", "nope"});
    JSONArray contents = reply.getJSONArray("contents");
    assertEquals("c1", contents.getJSONObject(0).getString("key"));
    assertTrue(contents.getJSONObject(0).getString("description").contains("clock tower"));
    assertTrue(contents.isNull(1));
  }

  @Test
  public void batchResultsAlignWithRequestsAndErrorsStayPerRequest() throws Exception {
    AuthClient client = ScoutRpc.getRpcClient(context, account);
    KeyValue ping = new KeyValue("ping2", new JSONObject().put("version", 1).put("mode", "NORMAL"));
    KeyValue badSearch = new KeyValue("search", new JSONObject());
    KeyValue unknown = new KeyValue("no.such.method", new JSONObject());
    KeyValue subscriptions = new KeyValue("subscriptions.get", new JSONObject());

    // Without a listener, perform returns one slot per request in request order. A failed request
    // puts its RpcException in its own slot, and the other requests still succeed.
    Object[] results = client.perform(Arrays.asList(ping, badSearch, unknown, subscriptions));
    assertEquals(4, results.length);
    // ping2 answers with a 60000 ms backoff, the empty search fails with 400 and the unknown
    // method with 404.
    assertEquals(60000, ((JSONObject) results[0]).getInt("backoffMillis"));
    assertEquals(400, ((RpcException) results[1]).getCode());
    assertEquals(404, ((RpcException) results[2]).getCode());
    assertTrue(((JSONObject) results[3]).has("selectedFeedIds"));

    // A listener hears each refusal by index, and no result for that batch.
    Recorder failed = new Recorder();
    // The assertions run right after perform, so the listener calls must have happened by the time
    // perform returns. results stays null because this batch had failures; in the good batch below
    // the results come in request order.
    client.perform(Arrays.asList(ping, badSearch, unknown), failed);
    assertEquals(Arrays.asList(1, 2), failed.errors);
    assertNull(failed.results);
    Recorder ok = new Recorder();
    client.perform(Arrays.asList(subscriptions, ping), ok);
    assertTrue(ok.errors.isEmpty());
    assertTrue(((JSONObject) ok.results[0]).has("selectedFeedIds"));
    assertTrue(((JSONObject) ok.results[1]).has("backoffMillis"));

    try {
      // A single call throws the RpcException rather than returning it.
      client.call("search", new JSONObject());
      fail();
    } catch (RpcException e) {
      assertEquals(400, e.getCode());
    }
  }

  /**
   * Keeps the indexes of failed requests and the last result array; results stays null if
   * reportResult is never called.
   */
  private static final class Recorder implements ResultListener {
    final List<Integer> errors = new ArrayList<Integer>();
    Object[] results;

    @Override
    public void reportResult(Object[] result) {
      results = result;
    }

    @Override
    public void reportError(int index, RpcException cause) {
      errors.add(index);
    }
  }

  @Test
  public void onlyAuthRefusalsClearTheToken() throws Exception {
    final List<String> tokens = new ArrayList<String>();
    // A one-element array, so the handler lambda can see the status the loop sets for each round.
    final int[] status = {403};
    // Port 0 lets the system pick a free port, which is read back below to build the URL.
    HttpServer refusing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    refusing.createContext("/rpc", exchange -> {
      // Records the auth header of every request in arrival order, so the tokens sent can be
      // compared afterwards.
      tokens.add(exchange.getRequestHeaders().getFirst("auth"));
      // A length of -1 sends the status with no body.
      exchange.sendResponseHeaders(status[0], -1);
      exchange.close();
    });
    refusing.start();
    try {
      AuthClient client = new AuthClient(context,
          "http://127.0.0.1:" + refusing.getAddress().getPort() + "/rpc", "");
      // Each round fetches a token and makes one call, which the server refuses with that round's
      // code; the RpcException must carry the HTTP status.
      for (int code : new int[] {403, 401, 500}) {
        status[0] = code;
        client.fetchAuthToken(account);
        try {
          client.call("ping2", new JSONObject());
          fail();
        } catch (RpcException e) {
          assertEquals(code, e.getCode());
        }
      }
      client.fetchAuthToken(account);
      // The fourth request is an empty batch with a listener. The loop below polls for up to 500 ×
      // 10 ms until its header has been recorded.
      client.callBatch(new ArrayList<KeyValue>(), new Recorder());
      for (int i = 0; i < 500 && tokens.size() < 4; i++) {
        Thread.sleep(10);
      }
      // 403 and 401 made the next fetch give a new token; 500 did not.
      assertNotEquals(tokens.get(0), tokens.get(1));
      assertNotEquals(tokens.get(1), tokens.get(2));
      assertEquals(tokens.get(2), tokens.get(3));
    } finally {
      // Stops the server at once without waiting for open exchanges.
      refusing.stop(0);
    }
  }
}
