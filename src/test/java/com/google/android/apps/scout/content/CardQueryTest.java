/*
 * Exercises RpcCardProvider against a server seeded with four cards of one feed: three around a
 * waterfront point at rising distance, and one in another city. setUp starts the server through
 * ServerFixture and builds the provider for the fixture account; tearDown stops the server. The
 * tests cover a radius search paged by cursor with local saved state merged in, and a lookup by id
 * that also stores the card. They also cover a reply from a small HttpServer whose JSON has no
 * card array.
 */
package com.google.android.apps.scout.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.android.apps.scout.ScoutApplication;
import com.google.android.apps.scout.ServerFixture;
import com.google.android.apps.scout.util.ScoutPreferences;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ScoutServer;

/** RpcCardProvider, the app's card query, against the server stand-in in-process. */
@RunWith(RobolectricTestRunner.class)
public class CardQueryTest {
  /**
   * Measured from the query centre, near is about 14 m away, mid about 200 m, far about 750 m, and
   * away thousands of kilometres, outside the 2 km radius.
   */
  private static final String DATA = "{feeds:[{id:'f',name:'F',category:'',isSelectable:true}],"
      + "cards:[{id:'far',feed:'f',title:'Far',latitude:37.80,longitude:-122.40},"
      + "{id:'near',feed:'f',title:'Near',latitude:37.7956,longitude:-122.3936,"
      + "description:'By the water'},"
      + "{id:'mid',feed:'f',title:'Mid',latitude:37.7970,longitude:-122.3949},"
      + "{id:'away',feed:'f',title:'Away',latitude:40.71,longitude:-74.0}]}";

  private Context context;
  private ScoutServer server;
  private RpcCardProvider provider;

  @Before
  public void setUp() throws Exception {
    context = RuntimeEnvironment.getApplication();
    server = ServerFixture.start(context, new JSONObject(DATA));
    provider = new RpcCardProvider(context, ServerFixture.ACCOUNT);
  }

  @After
  public void tearDown() {
    server.stop();
  }

  @Test
  public void searchReturnsNearestCardsPageByPage() {
    // Limit 2 per page with minCount 1 in a 2 km radius: the three nearby cards come back nearest
    // first, two on the first page and one on the next.
    NotificationQuery query = new NotificationQuery().setCenterLat(37.7955).setCenterLng(-122.3937)
        .setRadius(2000).setQueryFilter(new QueryFilter(FilterType.RECOMMENDED))
        .setLimit(2).setMinCount(1);
    Notification saved = new Notification();
    saved.setId("mid");
    saved.setSaved(777L);
    // A local row for mid carrying only its id and a saved time, stored before the query.
    ScoutApplication.from(context).getProviderUtils().upsertNotification(saved);

    QueryResult first = provider.query(query);
    assertEquals("[near, mid]", ids(first));
    assertEquals("By the water", first.notifications.get(0).getDescription());
    // The local user state overlays the server's card.
    assertEquals(777L, first.notifications.get(1).getSaved());

    // The first result's cursor asks for the next page; the last page has a null cursor, meaning
    // no more pages.
    QueryResult second = provider.query(query.setCursor(first.cursor));
    assertEquals("[far]", ids(second));
    assertNull(second.cursor);
  }

  @Test
  public void idQueryLoadsAndStoresTheCard() {
    // An ID filter fetches that one card and also writes it to the local store, where
    // getNotification reads it back.
    QueryResult result = provider.query(new NotificationQuery()
        .setQueryFilter(new QueryFilter(FilterType.ID, "near")));
    assertEquals("[near]", ids(result));
    assertEquals("By the water", ScoutApplication.from(context).getProviderUtils()
        .getNotification("near").getDescription());

    // An unknown id gives an empty list, not null.
    assertTrue(provider.query(new NotificationQuery()
        .setQueryFilter(new QueryFilter(FilterType.ID, "gone"))).notifications.isEmpty());
  }

  @Test
  public void searchReplyWithoutCardsGivesAnEmptyResult() throws Exception {
    // A server that leaves out the empty arrays when nothing matches.
    HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    // Every request to /rpc gets the same body: a one-element array whose result has a radius and
    // no cards.
    empty.createContext("/rpc", exchange -> {
      byte[] reply = "[{\"result\":{\"radius\":500}}]".getBytes(StandardCharsets.UTF_8);
      // The length passed is the UTF-8 byte count of the body, which is what the declared length
      // must match.
      exchange.sendResponseHeaders(200, reply.length);
      exchange.getResponseBody().write(reply);
      exchange.close();
    });
    empty.start();
    try {
      // The provider built in setUp is reused after the base URL changes.
      ScoutPreferences.setBaseUrl(context,
          "http://127.0.0.1:" + empty.getAddress().getPort());
      QueryResult result = provider.query(new NotificationQuery().setCenterLat(0).setCenterLng(0)
          .setRadius(500).setQueryFilter(new QueryFilter(FilterType.RECOMMENDED)).setLimit(2));
      assertEquals("[]", ids(result));
      // The reply's radius is carried into the result even when no cards come back.
      assertEquals(500, result.radius, 0);
    } finally {
      // stop(0) closes without waiting, in finally so a failed assertion still frees the port.
      empty.stop(0);
    }
  }

  /**
   * Lists the ids in result order as a List string, such as [near, mid], so order is part of every
   * comparison.
   */
  private static String ids(QueryResult result) {
    List<String> ids = new ArrayList<String>();
    for (Notification n : result.notifications) {
      ids.add(n.getId());
    }
    return ids.toString();
  }
}
