/*
 * Drives the interests list, the feed preview, the nearby list and the push-message service under
 * Robolectric, against a local ScoutServer started fresh for each test. setUp starts the server
 * and runs one sync before anything else, so every test begins with the server's feeds and cards
 * already stored. Started services are never run on their own. Each test reads them from the
 * shadow application's queue in start order, and uses isSyncRequest to check that a TaskService
 * sync was asked for. tearDown stops the server so that the next test's setUp can start its own.
 */
package com.google.android.apps.scout;

import static com.google.android.apps.scout.ServerFixture.NAME;
import static com.google.android.apps.scout.ServerFixture.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.google.android.apps.scout.content.Feed;
import com.google.android.apps.scout.content.Notification;
import com.google.android.apps.scout.services.TaskService;
import com.google.android.apps.scout.util.ScoutPreferences;
import com.nianticproject.scout.R;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import server.ScoutServer;

/** The other version's interests, feed preview and nearby screens, and the push handler. */
@RunWith(RobolectricTestRunner.class)
public class FeedScreensTest {
  private Context context;
  private ScoutServer server;

  @Before
  public void setUp() throws Exception {
    context = RuntimeEnvironment.getApplication();
    server = ServerFixture.start(context);
    // The first sync must succeed before any screen is built, so the screens have the server's
    // feeds and cards to list.
    assertTrue(ServerFixture.sync(context));
  }

  @After
  public void tearDown() {
    // Runs even when a test fails, so a stopped server never carries over into the next test.
    server.stop();
  }

  /**
   * Takes the oldest service start the shadow application recorded, or null when none is left.
   * Each call consumes one start, so tests must read them in the order the code made them.
   */
  private Intent nextService() {
    return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
  }

  /**
   * A sync request is a TaskService start carrying a "sync" extra, whatever its value. The null
   * check makes a missing start fail the assertion instead of throwing.
   */
  private boolean isSyncRequest(Intent intent) {
    return intent != null && TaskService.class.getName().equals(
        intent.getComponent().getClassName()) && intent.hasExtra("sync");
  }

  @Test
  public void interestsListCategoriesAndFeedTogglesReachTheServer() throws Exception {
    // setup runs create, start and resume, and bringing the screen up queues a sync, which is the
    // first start read below.
    ActivityController<InterestsActivity> controller =
        Robolectric.buildActivity(InterestsActivity.class).setup();
    InterestsActivity activity = controller.get();
    assertTrue(isSyncRequest(nextService()));
    ListView categories = (ListView) activity.findViewById(R.id.feedslist);
    // The server data holds two categories, and History comes first.
    assertEquals(2, categories.getAdapter().getCount());
    assertEquals("History", ((Feed) categories.getAdapter().getItem(0)).getName());

    // Clicking a category opens its feeds in a fragment, and executePendingTransactions commits it
    // at once so that categoryfeeds can be found.
    categories.performItemClick(null, 0, 0);
    activity.getSupportFragmentManager().executePendingTransactions();
    ListView feeds = (ListView) activity.findViewById(R.id.categoryfeeds);
    // The murals feed is found by id rather than by position, and murals stays -1 only when no
    // such feed is listed.
    int murals = -1;
    for (int i = 0; i < feeds.getAdapter().getCount(); i++) {
      if ("murals".equals(((Feed) feeds.getAdapter().getItem(i)).getFeedId())) {
        murals = i;
      }
    }
    // Builds a fresh row for that feed to reach its subscribe box, which starts unticked before
    // the click ticks it.
    CheckBox toggle = (CheckBox) feeds.getAdapter().getView(murals, null, feeds)
        .findViewById(R.id.rowsubscribed);
    assertFalse(toggle.isChecked());
    toggle.performClick();
    // After the pause, the choice is in the preferences and a second sync has been queued.
    controller.pause();

    assertTrue(ScoutPreferences.getSelectedFeeds(context).contains("murals"));
    assertTrue(isSyncRequest(nextService()));
    // Running that sync sends the subscription to the server, and the sync after the wipe below
    // reads it back from there.
    assertTrue(ServerFixture.sync(context));
    // With nothing stored, the next sync takes the subscriptions back from the server.
    ScoutPreferences.setFeedSelection(context, Collections.<String>emptySet(),
        Collections.<String>emptySet(), false);
    assertTrue(ServerFixture.sync(context));
    assertTrue(ScoutPreferences.getSelectedFeeds(context).contains("murals"));
  }

  @Test
  public void feedPreviewListsTheFeedsCardsAndOpensOne() throws Exception {
    // The feedId extra chooses which feed the preview lists, and the landmarks feed has five
    // cards.
    final FeedPreviewActivity activity = Robolectric.buildActivity(FeedPreviewActivity.class,
        new Intent(context, FeedPreviewActivity.class).putExtra("feedId", "landmarks")).setup().get();
    final ListView list = (ListView) activity.findViewById(R.id.feedpreviewlist);
    // Loading runs off the main thread, so await polls until the list holds five cards and the
    // loading view is gone.
    await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5
        && activity.findViewById(R.id.loadingcontent).getVisibility() == View.GONE);
    assertEquals(View.GONE, activity.findViewById(R.id.emptycontent).getVisibility());
    Notification first = (Notification) list.getAdapter().getItem(0);
    assertEquals("landmarks", first.getFeed());

    // Clicking a card starts MainActivity with the card's id in the cardId extra, the same extra
    // that opens a card at launch in MainActivityTest.
    list.performItemClick(null, 0, 0);
    Intent opened = shadowOf(activity).getNextStartedActivity();
    assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
    assertEquals(first.getId(), opened.getStringExtra("cardId"));
  }

  @Test
  public void emptyFeedShowsTheEmptyView() throws Exception {
    // The food feed has no cards, so once loading ends the empty view shows in place of a list.
    final FeedPreviewActivity activity = Robolectric.buildActivity(FeedPreviewActivity.class,
        new Intent(context, FeedPreviewActivity.class).putExtra("feedId", "food")).setup().get();
    await(() -> activity.findViewById(R.id.emptycontent).getVisibility() == View.VISIBLE
        && activity.findViewById(R.id.loadingcontent).getVisibility() == View.GONE);
  }

  /**
   * The fake location is stored as "lat,lng" before the fragment exists, so its first query
   * searches around that point. Each call builds a new host, and commitNow attaches the fragment
   * into android.R.id.custom so its views exist on return.
   */
  private NearbyFragment showNearby(String location) {
    ScoutPreferences.setFakeLocation(context, location);
    AlertCardScreensTest.Host host =
        Robolectric.buildActivity(AlertCardScreensTest.Host.class).setup().get();
    NearbyFragment nearby = new NearbyFragment();
    host.getSupportFragmentManager().beginTransaction()
        .add(android.R.id.custom, nearby).commitNow();
    return nearby;
  }

  @Test
  public void nearbyListsSubscribedCardsAroundTheDeviceNearestFirst() throws Exception {
    // Only subscribed feeds are searched, and murals is never ticked in this test, so no murals
    // card may appear. Weights are read here as distances and must rise down the list, starting
    // from -1 so the first card passes.
    final NearbyFragment nearby = showNearby("37.7957,-122.3936");
    final ListView list = nearby.listView;
    await(() -> nearby.loadingView.getVisibility() == View.GONE && list.getAdapter() != null
        && list.getAdapter().getCount() >= 3);
    float last = -1;
    for (int i = 0; i < list.getAdapter().getCount(); i++) {
      Notification card = (Notification) list.getAdapter().getItem(i);
      assertFalse("murals".equals(card.getFeed()));
      // Radii widen from 500 m to 4 km while fewer than 30 cards are found.
      assertTrue(card.getWeight() < 4000 && card.getWeight() >= last);
      last = card.getWeight();
    }
    // c1 is the card nearest the fake point, and clicking it opens MainActivity on c1.
    assertEquals("c1", ((Notification) list.getAdapter().getItem(0)).getId());

    list.performItemClick(null, 0, 0);
    assertEquals("c1", shadowOf(nearby.getActivity()).getNextStartedActivity()
        .getStringExtra("cardId"));
  }

  @Test
  public void nearbyShowsRankOrderWhenChosenAndTheEmptyStateFarAway() throws Exception {
    // rankSort is stored before the fragment is built, so the first load already orders by score
    // rather than by distance.
    PreferenceManager.getDefaultSharedPreferences(context).edit()
        .putBoolean("rankSort", true).commit();
    final NearbyFragment nearby = showNearby("37.7957,-122.3936");
    await(() -> nearby.loadingView.getVisibility() == View.GONE
        && nearby.listView.getAdapter() != null && nearby.listView.getAdapter().getCount() >= 3);
    // Scores must not rise down the list, and starting from Double.MAX_VALUE lets the first card
    // always pass.
    double last = Double.MAX_VALUE;
    for (int i = 0; i < nearby.listView.getAdapter().getCount(); i++) {
      double score = ((Notification) nearby.listView.getAdapter().getItem(i)).getScore();
      assertTrue(score <= last);
      last = score;
    }

    // A second fragment at a point far from every card: once every search radius comes back empty,
    // no_results shows and loading hides.
    final NearbyFragment far = showNearby("0.5,0.5");
    await(() -> far.getView().findViewById(R.id.no_results).getVisibility() == View.VISIBLE);
    assertEquals(View.GONE, far.loadingView.getVisibility());
  }

  @Test
  public void pushMessagesSyncAndFlushAndRegistrationUpdates() throws Exception {
    // A C2DM receive broadcast for this package with message=sync. The receiver does not sync
    // itself; it hands the intent on as a GCMIntentService start.
    Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE")
        .setPackage(context.getPackageName()).putExtra("message", "sync");
    context.sendBroadcast(push);
    // Runs the main looper so the broadcast is delivered before the service queue is read.
    shadowOf(Looper.getMainLooper()).idle();
    Intent handed = nextService();
    assertEquals(GCMIntentService.class.getName(), handed.getComponent().getClassName());
    // handleIntent runs the service's work on the test thread, and for "sync" that work queues a
    // TaskService sync.
    Robolectric.buildIntentService(GCMIntentService.class, handed).create().handleIntent();
    assertTrue(isSyncRequest(nextService()));

    // The setUp sync left a nonzero server sync time. "flush" resets both it and the last sync
    // time to 0, then queues a fresh sync.
    assertTrue(ScoutPreferences.getServerSyncTime(context, NAME) > 0);
    Robolectric.buildIntentService(GCMIntentService.class,
        new Intent(push).putExtra("message", "flush")).create().handleIntent();
    assertEquals(0, ScoutPreferences.getServerSyncTime(context, NAME));
    assertEquals(0, ScoutPreferences.getLastSyncTime(context, NAME));
    assertTrue(isSyncRequest(nextService()));

    // An unknown message starts no service, so the queue stays empty.
    Robolectric.buildIntentService(GCMIntentService.class,
        new Intent(push).putExtra("message", "other")).create().handleIntent();
    assertEquals(null, nextService());
    // A registration broadcast with a new registration_id also queues a sync.
    Robolectric.buildIntentService(GCMIntentService.class,
        new Intent("com.google.android.c2dm.intent.REGISTRATION")
            .putExtra("registration_id", "reg-1")).create().handleIntent();
    assertTrue(isSyncRequest(nextService()));
  }
}
