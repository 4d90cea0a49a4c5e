/*
 * Checks the sync paths against a local server: the first pull of feeds, cards and knobs, then the
 * upload of interactions and card state through TaskService. It also checks a reply that leaves
 * out the feed id lists, and a sync with the server stopped. Each test gets a fresh server and
 * reads the provider store that the app itself writes to.
 */
package com.google.android.apps.scout.services;

import static com.google.android.apps.scout.ServerFixture.NAME;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.android.apps.scout.ScoutApplication;
import com.google.android.apps.scout.ServerFixture;
import com.google.android.apps.scout.content.Interaction;
import com.google.android.apps.scout.content.Notification;
import com.google.android.apps.scout.content.ProviderUtils;
import com.google.android.apps.scout.util.ScoutPreferences;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import server.ScoutServer;

/** Sync against the server stand-in, in-process, with the sample data. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {
  private Context context;
  private ScoutServer server;
  private ProviderUtils store;

  @Before
  public void setUp() throws Exception {
    context = RuntimeEnvironment.getApplication();
    server = ServerFixture.start(context);
    // The store is the app's own provider, so the test can set up local state and then check what
    // sync left behind.
    store = ScoutApplication.from(context).getProviderUtils();
  }

  @After
  public void tearDown() {
    server.stop();
  }

  @Test
  public void syncThroughTaskServiceStoresAndUploads() throws Exception {
    // The first sync, as sign-in runs it; TaskService syncs only after it.
    assertTrue(ServerFixture.sync(context));
    // These counts and titles come from the sample data the fixture serves.
    assertEquals(5, store.getFeeds().size());
    assertEquals("The clock tower", store.getNotification("c1").getTitle());
    assertEquals("sample-data",
        ScoutApplication.from(context).getKnobsStore(context).getKnobs().getString("label"));
    assertTrue(ScoutPreferences.getServerSyncTime(context, NAME) > 0);

    Notification card = store.getNotification("c2");
    // A saved time that can be recognized later in the server's record of c2.
    card.setSaved(12345L);
    store.upsertNotification(card);
    // Fifty interactions all point at the same card c1, each with its own id.
    for (int i = 0; i < 50; i++) {
      Interaction interaction = new Interaction();
      interaction.setInteractionId("i" + i);
      interaction.setContentId("c1");
      store.saveInteraction(interaction);
    }
    // Saved interactions appear only after main-looper work, so this waits until all 50 can be
    // read. It gives up after 500 rounds of roughly 10 ms.
    for (int i = 0; i < 500 && store.getInteractions(50).size() < 50; i++) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(10);
    }

    Intent intent = new Intent(context, TaskService.class).putExtra("sync", true);
    // handleIntent runs the sync on the test thread, so the requests have finished before the
    // assertions below.
    Robolectric.buildIntentService(TaskService.class, intent).create().handleIntent();

    assertEquals(50, server.getInteractions(NAME).size());
    // Uploaded interactions are removed from the local store.
    assertTrue(store.getInteractions(50).isEmpty());
    assertEquals(12345L, server.getCardState(NAME, "c2").getLong("saved"));
    assertTrue(ScoutPreferences.getClientSyncTime(context, NAME) > 0);
    // A full batch of interactions asks for another sync in five minutes.
    ScheduledAlarm alarm = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE))
        .getNextScheduledAlarm();
    assertTrue(shadowOf(alarm.operation).getSavedIntent().hasExtra("sync"));
    // A trigger more than four minutes ahead allows for time spent in the test since the alarm was
    // scheduled.
    assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis() + 4 * 60 * 1000);
  }

  @Test
  public void feedsReplyWithoutFeedIdListsStillCompletesTheSync() throws Exception {
    // A server whose replies hold only new_since_time: no selected or deselected feed id lists.
    HttpServer bare = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    bare.createContext("/rpc", exchange -> {
      try {
        // The request body is read as a JSON array of calls, and each call gets one reply in the
        // same position.
        JSONArray calls = new JSONArray(new String(exchange.getRequestBody().readAllBytes(), UTF_8));
        JSONArray reply = new JSONArray();
        for (int i = 0; i < calls.length(); i++) {
          reply.put(new JSONObject().put("result", new JSONObject().put("new_since_time", 7)));
        }
        byte[] body = reply.toString().getBytes(UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
      } catch (JSONException e) {
        // The handler may throw only IOException, so JSON errors are wrapped.
        throw new IOException(e);
      }
      // Closing the exchange ends the reply. Without it the client would keep waiting for the rest
      // of the body.
      exchange.close();
    });
    bare.start();
    // The app's base URL is pointed at this server, so the fixture's sync talks to it instead of
    // the test's own server.
    ScoutPreferences.setBaseUrl(context, "http://127.0.0.1:" + bare.getAddress().getPort());
    try {
      assertTrue(ServerFixture.sync(context));
    } finally {
      // stop(0) closes the server right away without waiting for open exchanges.
      bare.stop(0);
    }
    // The 7 from the reply is stored as the server sync time, even though the feed lists are
    // missing.
    assertEquals(7, ScoutPreferences.getServerSyncTime(context, NAME));
  }

  @Test
  public void syncWithServerDownStoresNothing() {
    server.stop();
    // With the server stopped, the sync reports failure instead of throwing.
    assertFalse(ServerFixture.sync(context));
    assertTrue(store.getFeeds().isEmpty());
    assertNull(store.getNotification("c1"));
    assertEquals(0, ScoutPreferences.getServerSyncTime(context, NAME));
  }
}
