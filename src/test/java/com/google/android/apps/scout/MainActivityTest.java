/*
 * Exercises the main screen end to end under Robolectric on a fixed 360x640 dp xhdpi screen: the
 * card strip, the map and its markers, the filter drawer, the banners, search and the debug
 * dialogs. setUp starts a ScoutServer with data("n", 30) and places a 20 m GPS fix at LAT, LNG.
 * start() then syncs and opens MainActivity from the launcher intent. Loads run off the main
 * thread, so settle and waitFor mix looper time with real sleeps. strip, marker and mapField read
 * the screen's state, the last two reaching into MapController's fields, while drag and tap feed
 * MotionEvents straight into views.
 */
package com.google.android.apps.scout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PointF;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.android.apps.scout.content.Notification;
import com.google.android.apps.scout.settings.SettingsActivity;
import com.google.android.apps.scout.util.ScoutPreferences;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.nianticproject.scout.R;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import server.ScoutServer;

/**
 * The main screen, started as the launcher starts it, against the server stand-in: 30 cards
 * "n0".."n29" north of the user in a row, 5.5 m apart, so any query south of them lists them in
 * that order.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainActivityTest {
  /**
   * The user's point. Card i lies i * 0.00005 degrees of latitude north of it on this same
   * longitude, so n29 lies 0.00145 degrees north.
   */
  private static final double LAT = 37.7955;
  private static final double LNG = -122.3937;
  private Context context;
  private ScoutServer server;
  private MainActivity activity;
  private ActivityController<MainActivity> controller;

  /**
   * Replaces the sample data's cards with count cards named prefix plus index. Even indexes go to
   * landmarks and odd ones to eats, so n0 and n2 are landmarks and n1 is an eats card. All share
   * one published time, so only position tells them apart.
   */
  static JSONObject data(String prefix, int count) throws Exception {
    JSONObject data = ServerFixture.sampleData();
    JSONArray cards = new JSONArray();
    for (int i = 0; i < count; i++) {
      cards.put(new JSONObject().put("id", prefix + i).put("feed", i % 2 == 0 ? "landmarks" : "eats")
          .put("title", "Card " + prefix + i).put("description", "<p>About " + i + "</p>")
          .put("published", 1700000000000L).put("latitude", LAT + i * 0.00005)
          .put("longitude", LNG));
    }
    return data.put("cards", cards);
  }

  @Before
  public void setUp() throws Exception {
    context = RuntimeEnvironment.getApplication();
    // Thirty cards on the server, of which the first page shows 20, as the tests below assert.
    server = ServerFixture.start(context, data("n", 30));
    // The fix is stamped now and marked 20 m accurate. GPS is enabled here; with GPS and network
    // both off, the location banner shows instead, as locationOffBannerOpensLocationSettings
    // relies on.
    Location here = new Location(LocationManager.GPS_PROVIDER);
    here.setLatitude(LAT);
    here.setLongitude(LNG);
    here.setAccuracy(20);
    here.setTime(System.currentTimeMillis());
    LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    shadowOf(lm).simulateLocation(here);
  }

  @After
  public void tearDown() {
    server.stop();
  }

  /** Signs in as the welcome screens do (initial sync), then starts the launcher activity. */
  private MainActivity start() throws Exception {
    // Without this sync the screen sends the user to Welcome, as firstStartGoesToWelcome shows.
    assertTrue(ServerFixture.sync(context));
    Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
    activity = controller.get();
    settle();
    return activity;
  }

  /** Runs the main looper (and time) while the background loads finish. */
  private static void settle() {
    // Fifteen rounds advance looper time by 3 s in all and let about 600 ms of real time pass, so
    // background loads can finish and post back to the main looper. An interrupt ends the wait
    // early.
    for (int i = 0; i < 15; i++) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
      SystemClock.sleep(0);
      try {
        Thread.sleep(40);
      } catch (InterruptedException e) {
        return;
      }
    }
  }

  private void waitFor(Callable<Boolean> condition) throws Exception {
    // Polls up to 100 times, each round advancing the looper 100 ms and sleeping 30 ms, so a
    // condition gets about 10 s of looper time and 3 s of real time. The last check is asserted
    // with the strip's ids in the message, to show what loaded instead.
    for (int i = 0; i < 100 && !condition.call(); i++) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
      Thread.sleep(30);
    }
    assertTrue("strip " + strip(), condition.call());
  }

  /**
   * The ids of the cards in the strip's pager adapter, in order.
   */
  private List<String> strip() {
    List<String> ids = new ArrayList<String>();
    for (Notification n : activity.cardStrip.pagerAdapter.notifications) {
      ids.add(n.getId());
    }
    return ids;
  }

  /**
   * ids("n", 0, 3) gives [n0, n1, n2]; to is exclusive.
   */
  private static List<String> ids(String prefix, int from, int to) {
    List<String> ids = new ArrayList<String>();
    for (int i = from; i < to; i++) {
      ids.add(prefix + i);
    }
    return ids;
  }

  /**
   * Reads a private field of the activity's MapController by reflection, and throws
   * NoSuchFieldException when no field has that name.
   */
  private Object mapField(String name) throws Exception {
    Field field = MapController.class.getDeclaredField(name);
    field.setAccessible(true);
    return field.get(activity.mapFragment.getMapController());
  }

  /**
   * A linear search of the controller's marker map by card id, returning null when the card has no
   * marker.
   */
  private Marker marker(String id) {
    for (Map.Entry<Marker, Notification> e
        : activity.mapFragment.getMapController().notificationsByMarker.entrySet()) {
      if (e.getValue().getId().equals(id)) {
        return e.getKey();
      }
    }
    return null;
  }

  /** A finger on the view from (x, y) moved by (dx, dy) in steps, then lifted. */
  private static void drag(View view, float x, float y, float dx, float dy) {
    // All events share one down time t. The 20 moves come 50 ms apart and each covers a twentieth
    // of the distance, so dx = -648 moves 32.4 px per step. The lift comes at t + 2000, a full
    // second after the last move with no further motion.
    long t = SystemClock.uptimeMillis();
    view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
    for (int i = 1; i <= 20; i++) {
      view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE,
          x + dx * i / 20, y + dy * i / 20, 0));
    }
    view.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP,
        x + dx, y + dy, 0));
  }

  private static void tap(View view, float x, float y) {
    // Down and up at one point 50 ms apart with no move in between.
    long t = SystemClock.uptimeMillis();
    view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
    view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
  }

  @Test
  public void firstStartGoesToWelcome() {
    // No sync has run, so the screen starts Welcome and finishes itself.
    activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    assertEquals(Welcome.class.getName(),
        shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    assertTrue(activity.isFinishing());
  }

  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  public void opensWithTheNearbyCardsOnMapAndStrip() throws Exception {
    // Native graphics mode gives the marker bitmaps real pixels, which the colour check below
    // reads.
    start();
    assertFalse(activity.isFinishing());
    // Only the first page loads: n0..n19 in distance order, each with a marker.
    assertEquals(ids("n", 0, 20), strip());
    for (String id : strip()) {
      assertNotNull(id, marker(id));
    }
    // A new card's marker takes its feed's colour: n0 is a landmark, n1 a place to eat.
    for (String id : new String[] {"n0", "n1"}) {
      android.graphics.Bitmap icon = marker(id).getIcon().bitmap;
      // The feed's colour is compared with full alpha forced on, against the pixel at the centre
      // of the icon.
      assertEquals(id, 0xFF000000 | activity.cardProvider.getFeeds().get(
          activity.cardProvider.getNotification(id).getFeed()).getColor(),
          icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2));
    }
    // The user's own position has a marker too, and with cards shown the empty view is hidden.
    assertNotNull(mapField("locationMarker"));
    assertEquals(View.GONE, activity.emptyView.getVisibility());
  }

  @Test
  public void stripAndMapSelectEachOther() throws Exception {
    start();
    // Swiping the strip two cards on selects that card's marker.
    drag(activity.cardStrip, 600, 200, -648, 0);
    // The selection reaches the map only after the strip settles, hence the wait. The card at the
    // strip's centre is the one selected.
    waitFor(() -> mapField("selectedMarker") != null);
    String selected = activity.cardStrip.getNotification(activity.cardStrip.getCenterPosition()).getId();
    assertEquals(marker(selected), mapField("selectedMarker"));
    // Tapping a marker selects its card.
    GoogleMap map = ((com.google.android.gms.maps.MapView) activity.findViewById(
        R.id.map_view)).a();
    PointF p = map.e().toScreenLocation(marker("n5").b());
    // The tap lands 10 px above n5's screen position, on the drawn icon, and goes to the map
    // fragment's view.
    tap(activity.mapFragment.getView(), p.x, p.y - 10);
    waitFor(() -> "n5".equals(activity.cardStrip.getSelectedId()));
    // settle lets the strip finish scrolling to n5 before its centre card is read.
    settle();
    assertEquals("n5", activity.cardStrip.getNotification(activity.cardStrip.getCenterPosition()).getId());
    assertEquals(marker("n5"), mapField("selectedMarker"));
    // A tap on empty map clears the selection: the marker loses its selected icon.
    Object selectedIcon = marker("n5").getIcon();
    // The point (5, 400) is on the map but away from every marker.
    tap(activity.mapFragment.getView(), 5, 400);
    settle();
    // Deselecting swaps the marker's icon object, so object identity is checked rather than
    // equality.
    assertNotSame(selectedIcon, marker("n5").getIcon());
    assertNull(mapField("selectedMarker"));
  }

  @Test
  public void endOfStripLoadsNextPageAndRetriesAFailedOne() throws Exception {
    start();
    // Points the base URL at a local port where the next-page request fails. Scrolling to position
    // 20, just past the 20 loaded cards, starts that request.
    ScoutPreferences.setBaseUrl(context, "http://127.0.0.1:9");
    activity.cardStrip.scrollToPosition(20);
    waitFor(() -> activity.cardStrip.loadMoreError);
    // After the failure, position 20 is the footer row that holds the retry control rather than a
    // card.
    assertEquals(3, activity.cardStrip.cardAdapter.getItemViewType(20));
    // The good address is restored before the retry, so the retried page brings n20..n29. With all
    // 30 cards in, loadMoreEnabled goes off.
    ScoutPreferences.setBaseUrl(context, server.getBaseUrl());
    activity.cardStrip.scrollToPosition(20);
    settle();
    View retry = activity.cardStrip.findViewHolderForAdapterPosition(20).itemView
        .findViewById(R.id.retry_container);
    assertEquals(View.VISIBLE, retry.getVisibility());
    retry.performClick();
    waitFor(() -> strip().size() == 30);
    assertEquals(ids("n", 0, 30), strip());
    assertFalse(activity.cardStrip.loadMoreEnabled);
  }

  @Test
  public void aLongPanReloadsAShortOneDoesNot() throws Exception {
    start();
    View map = activity.mapFragment.getView();
    // A 30 px pan keeps the 20 loaded cards, so it causes no reload.
    drag(map, 300, 600, 30, 0);
    settle();
    assertEquals(20, strip().size());
    // 900 px east at this zoom leaves the cards out of the new area.
    drag(map, 650, 600, -600, 0);
    // hasResults marks a finished reload; the new area holds no cards, so the strip empties and
    // the empty view shows.
    waitFor(() -> strip().isEmpty() && activity.hasResults);
    assertEquals(View.VISIBLE, activity.emptyView.getVisibility());
  }

  @Test
  public void aResetStripRemovesItsCardsAndKeepsItsSpacer() throws Exception {
    start();
    CardAdapter adapter = activity.cardStrip.cardAdapter;
    int[] shown = {adapter.getItemCount()};
    // The observer subtracts every removal it is told about, so the count checks that reset
    // reports its removals to RecyclerView and does not only clear its list. One item, the spacer,
    // remains.
    adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
      @Override
      public void onItemRangeRemoved(int start, int count) {
        shown[0] -= count;
      }
    });
    activity.cardStrip.reset();
    assertEquals(1, adapter.getItemCount());
    assertEquals(1, shown[0]);
  }

  @Test
  public void aStripBuiltInCodeStopsScrollingOnceIdle() {
    android.app.Activity host = Robolectric.setupActivity(android.app.Activity.class);
    // A CustomRecyclerView built in code with no items. A smooth scroll to position 0 must end
    // within a second of looper time and leave isScrolling false.
    CustomRecyclerView list = new CustomRecyclerView(host);
    list.setLayoutManager(new LinearLayoutManager(host));
    host.setContentView(list);
    list.smoothScrollToPosition(0);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    assertFalse(list.isScrolling());
  }

  @Test
  public void anAbortedSlideGoesBackToTheFullMarginAndEnds() {
    View top = new View(context);
    View bottom = new View(context);
    top.setLayoutParams(new ViewGroup.MarginLayoutParams(1, 1));
    bottom.setLayoutParams(new ViewGroup.MarginLayoutParams(1, 1));
    // 300 is the full margin. For slides from 100 and from 300, slideTo with true animates, and
    // after a second of looper time the animation has ended and the top view's margin is back at
    // 300.
    SlideTouchController slide = new SlideTouchController(top, bottom, 300);
    for (float from : new float[] {100, 300}) {
      slide.onBeginAnimation();
      slide.slideTo(from, true);
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
      assertFalse(slide.animating);
      assertEquals(300, ((ViewGroup.MarginLayoutParams) top.getLayoutParams()).topMargin);
    }
  }

  @Test
  public void slidingACardUpOpensItInThePager() throws Exception {
    start();
    // The second child on screen is used, and its adapter position is read from the view, so the
    // test assumes nothing about which card it holds.
    View card = activity.cardStrip.getChildAt(1);
    int position = activity.cardStrip.getChildAdapterPosition(card);
    // A 450 px drag straight up, starting 100 px inside the card.
    drag(activity.cardStrip, card.getLeft() + 100, 300, 0, -450);
    waitFor(() -> activity.cardStrip.isCardShown());
    assertEquals(position, activity.cardStrip.pager.getCurrentItem());
    assertEquals(View.VISIBLE, activity.cardStrip.container.getVisibility());
    assertEquals(View.INVISIBLE, activity.cardStrip.getVisibility());
    String id = activity.cardStrip.getCurrentFragment().getNotificationId();
    assertEquals("n" + position, id);
    // Opening the card marks it read in the provider, in the background, hence the wait.
    waitFor(() -> activity.cardProvider.getNotification(id).toJson().optLong("read") > 0);
    // The toolbar, with the card's menu, lies over the open card: its overflow lists the menu.
    android.support.v7.widget.Toolbar toolbar = activity.toolbar;
    View overflow = null;
    for (int i = 0; i < toolbar.getChildCount(); i++) {
      if (toolbar.getChildAt(i) instanceof android.support.v7.widget.ActionMenuView) {
        android.view.ViewGroup menu = (android.view.ViewGroup) toolbar.getChildAt(i);
        overflow = menu.getChildAt(menu.getChildCount() - 1);
      }
    }
    // Tapping through the decor view at the button's window position, rather than clicking the
    // button, means only a view on top can take the tap.
    int[] at = new int[2];
    overflow.getLocationInWindow(at);
    tap(activity.getWindow().getDecorView(), at[0] + overflow.getWidth() / 2, at[1] + 10);
    settle();
    assertTrue(toolbar.isOverflowMenuShowing());
    // The tap opened the overflow menu and started no activity.
    assertNull(shadowOf(activity).getNextStartedActivity());
    for (int item : new int[] {R.id.menu_share,
        R.id.menu_location, R.id.menu_report}) {
      assertTrue(toolbar.getMenu().findItem(item).isVisible());
    }
    controller.pause().stop().destroy(); // the open card's interaction is saved as it goes
    // Exactly one interaction, the opened card's, is stored once the screen is destroyed.
    waitFor(() -> activity.cardProvider.getInteractions(50).size() == 1);
  }

  /**
   * The number label in a drawer row.
   */
  private TextView count(View row) {
    return (TextView) row.findViewById(R.id.count);
  }

  @Test
  public void drawerFiltersCardsAndCounts() throws Exception {
    start();
    FilterSelector drawer = activity.filterSelector;
    // The drawer's category rows appear only after loading; the sample data gives two of them.
    waitFor(() -> drawer.categoryContainer.getChildCount() == 2);
    View history = null;
    for (int i = 0; i < 2; i++) {
      View row = drawer.categoryContainer.getChildAt(i);
      if ("History".equals(((TextView) row.findViewById(android.R.id.text1)).getText().toString())) {
        history = row;
      }
    }
    // Saving n3 through the provider before opening the drawer makes the Saved row's count 1.
    // Picking Saved narrows the strip to n3 and sets the toolbar title.
    Notification saved = activity.cardProvider.getNotification("n3");
    saved.setSaved(System.currentTimeMillis());
    activity.cardProvider.upsertNotification(saved);
    activity.drawerLayout.openDrawer(drawer, false);
    waitFor(() -> "1".equals(count(drawer.savedView).getText().toString()));
    drawer.savedView.performClick();
    waitFor(() -> strip().equals(ids("n", 3, 4)));
    assertEquals("Saved", activity.toolbar.getTitle().toString());
    // History holds the landmarks feed: the even cards.
    history.performClick();
    // n3 is odd, an eats card, so it leaves the strip once History loads, and every remaining id
    // has an even number.
    waitFor(() -> !strip().isEmpty() && !strip().contains("n3"));
    for (String id : strip()) {
      assertEquals(id, 0, Integer.parseInt(id.substring(1)) % 2);
    }
    // After the reload, sliding a card up opens that card.
    activity.drawerLayout.closeDrawer(drawer, false);
    // settle lets the strip lay out its reloaded cards before a child is picked.
    settle();
    View card = activity.cardStrip.getChildAt(1);
    String id = activity.cardStrip.getNotification(activity.cardStrip.getChildAdapterPosition(card)).getId();
    drag(activity.cardStrip, card.getLeft() + 100, 300, 0, -450);
    waitFor(() -> activity.cardStrip.isCardShown());
    assertEquals(id, activity.cardStrip.getCurrentFragment().getNotificationId());
  }

  @Test
  public void notificationSwitchPromptsThenTogglesAndBannerTurnsOn() throws Exception {
    start();
    // The first click on the switch asks for confirmation, and the positive button sets NORMAL.
    activity.filterSelector.getToggleView().performClick();
    AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
    prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    settle();
    assertEquals(ExploreMode.NORMAL, ScoutPreferences.getNotificationMode(context));
    // The second click alone sets DISABLED and shows the off banner. The banner's settings button
    // sets NORMAL again and hides the banner.
    activity.filterSelector.getToggleView().performClick();
    settle();
    assertEquals(ExploreMode.DISABLED, ScoutPreferences.getNotificationMode(context));
    assertEquals(View.VISIBLE, activity.notificationsOffBanner.getVisibility());
    activity.settingsButton.performClick();
    settle();
    assertEquals(ExploreMode.NORMAL, ScoutPreferences.getNotificationMode(context));
    assertEquals(View.GONE, activity.notificationsOffBanner.getVisibility());
  }

  @Test
  public void browseOpensSettingsAndInfoTheHelpPage() throws Exception {
    start();
    // Only the component of each started activity is checked: SettingsActivity for browse,
    // WebViewActivity for info.
    activity.filterSelector.browseView.performClick();
    assertEquals(SettingsActivity.class.getName(),
        shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    activity.filterSelector.infoView.performClick();
    Intent help = shadowOf(activity).getNextStartedActivity();
    assertEquals(WebViewActivity.class.getName(), help.getComponent().getClassName());
  }

  @Test
  public void locationOffBannerOpensLocationSettings() throws Exception {
    // Both providers are off before start, so the screen opens with the location banner, and
    // clicking it starts the system location settings.
    LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
    shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
    start();
    assertEquals(View.VISIBLE, activity.notificationBanner.getVisibility());
    activity.notificationBanner.performClick();
    assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS,
        shadowOf(activity).getNextStartedActivity().getAction());
  }

  @Test
  public void placeSearchSuggestsAndMovesTheMap() throws Exception {
    start();
    SearchView search = activity.searchView;
    AutoCompleteTextView text = (AutoCompleteTextView) search.findViewById(
        android.support.v7.appcompat.R.id.search_src_text);
    search.setIconified(false);
    // Typing without submitting fetches suggestions, and the server data has one match for "coit".
    search.setQuery("coit", false);
    waitFor(() -> text.getAdapter().getCount() == 1);
    // Choosing the suggestion through the text box's item listener moves the map to the place.
    text.getOnItemClickListener().onItemClick(null, null, 0, 0);
    // The cards reload around the place: the northernmost card, nearest to it, comes first.
    waitFor(() -> !strip().isEmpty() && "n29".equals(strip().get(0)));
    // Clearing the query empties the suggestion list.
    search.setQuery("", false);
    settle();
    assertEquals(0, text.getAdapter().getCount());
  }

  /**
   * Clicks a menu item through the shadow activity, failing if the item was not handled, and
   * returns the latest dialog.
   */
  private AlertDialog menuDialog(int itemId) {
    assertTrue(shadowOf(activity).clickMenuItem(itemId));
    return ShadowAlertDialog.getLatestAlertDialog();
  }

  @Test
  public void debugDialogsPickServerAndFakeLocation() throws Exception {
    // A second server on a free port, serving three cards m0..m2. It is stopped in finally even
    // when an assertion fails.
    ScoutServer other = new ScoutServer(data("m", 3)).start(0);
    try {
      start();
      // Debug items stay out of the menu until the debug preference is set.
      assertNull(activity.toolbar.getMenu().findItem(R.id.menu_server));
      // Debug mode ticked in settings; back on the main screen its menu offers the dialogs.
      android.preference.PreferenceManager.getDefaultSharedPreferences(context).edit()
          .putBoolean("debug", true).commit();
      // After a pause and resume, the menu offers the debug items.
      controller.pause().resume();
      settle();
      assertNotNull(activity.toolbar.getMenu().findItem(R.id.menu_server));
      AlertDialog dialog = menuDialog(R.id.menu_server);
      RadioGroup group = (RadioGroup) dialog.findViewById(R.id.server_group);
      EditText custom = (EditText) group.findViewById(R.id.custom_server_text);
      // Choosing the custom radio shows the address field.
      group.check(R.id.custom_server_radio);
      assertEquals(View.VISIBLE, custom.getVisibility());
      custom.setText(other.getBaseUrl());
      dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
      settle();
      assertEquals(other.getBaseUrl(), ScoutPreferences.getBaseUrl(context));
      // sendReload fetches from the new server. The three cards are compared as sets because their
      // order is not asserted.
      activity.cardStrip.sendReload();
      waitFor(() -> new java.util.TreeSet<String>(strip()).equals(
          new java.util.TreeSet<String>(ids("m", 0, 3))));

      dialog = menuDialog(R.id.menu_fake_location);
      // The fake-location dialog's view is the text box, which takes "lat,lng" as in
      // FeedScreensTest.
      EditText where = (EditText) shadowOf(dialog).getView();
      where.setText("37.8087,-122.4098");
      dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
      // Two rounds of settle give the new position time to reach the location marker and the map.
      settle();
      settle();
      GoogleMap map = ((com.google.android.gms.maps.MapView) activity.findViewById(
          R.id.map_view)).a();
      Marker me = (Marker) mapField("locationMarker");
      // The location marker sits at the typed point, within 0.0001 degrees.
      assertEquals(37.8087, me.b().a, 0.0001);
      assertEquals(-122.4098, me.b().b, 0.0001);
      assertTrue(map.e().a().e.a(me.b()));

      // The custom radio again, this time with its field left empty before OK.
      dialog = menuDialog(R.id.menu_server);
      group = (RadioGroup) dialog.findViewById(R.id.server_group);
      group.check(R.id.custom_server_radio);
      dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
      settle();
      // An empty custom address is stored as typed; the app then falls back to its default.
      assertEquals("https://server.example", ScoutPreferences.getBaseUrl(context));
    } finally {
      other.stop();
    }
  }

  // Rules the jobs rest on.

  @Test
  public void aCardNamedByTheLaunchOpensInThePager() throws Exception {
    // Syncs but skips start(), then launches with a cardId extra. The pager opens on n7 and the
    // strip holds only n7.
    assertTrue(ServerFixture.sync(context));
    Intent intent = new Intent(context, MainActivity.class).putExtra("cardId", "n7");
    activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    waitFor(() -> activity.cardStrip.isCardShown());
    // An intent with cardId counts as FROM_ANDROID_NOTIFICATION, and one without extras counts as
    // DEFAULT.
    assertEquals(OpenSource.FROM_ANDROID_NOTIFICATION,
        activity.launchModeFor(activity.getIntent()));
    assertEquals(ids("n", 7, 8), strip());
    assertEquals(OpenSource.DEFAULT, activity.launchModeFor(new Intent()));
  }

  @Test
  public void receiverUpdatesAChangedCardAndLeavesOnAccountReset() throws Exception {
    start();
    // MARKER_CHANGED carries the whole card as JSON, and the receiver replaces the strip's copy,
    // so position 1, n1, shows the saved time 4242.
    Notification changed = activity.cardProvider.getNotification("n1");
    changed.setSaved(4242L);
    context.sendBroadcast(new Intent("com.google.android.apps.scout.MARKER_CHANGED")
        .putExtra("notification", changed.toJson().toString()));
    settle();
    assertEquals(4242L, activity.cardStrip.getNotification(1).getSaved());
    // ACCOUNT_RESET finishes the screen.
    context.sendBroadcast(new Intent("com.google.android.apps.scout.ACCOUNT_RESET"));
    settle();
    assertTrue(activity.isFinishing());
  }

  @Test
  public void aNetworkFixSoonAfterAGpsFixIsIgnored() throws Exception {
    start();
    // A listener built on the activity is fed fixes directly rather than through LocationManager.
    // The network fix that comes right after a GPS fix leaves the marker where it was.
    LocationUpdateListener listener = new LocationUpdateListener(activity);
    Location gps = new Location(LocationManager.GPS_PROVIDER);
    gps.setLatitude(37.80);
    gps.setLongitude(-122.40);
    listener.onLocationChanged(gps);
    Location network = new Location(LocationManager.NETWORK_PROVIDER);
    network.setLatitude(37.70);
    network.setLongitude(-122.30);
    listener.onLocationChanged(network);
    Marker me = (Marker) mapField("locationMarker");
    assertEquals(37.80, me.b().a, 1e-6);
    // Backdating the GPS fix by 16 s puts it outside the window, so the same network fix now moves
    // the marker.
    activity.lastTime -= 16000;
    listener.onLocationChanged(network);
    assertEquals(37.70, me.b().a, 1e-6);
  }

  @Test
  public void serverPickerStoresTheProductionAndDevelopmentAddresses() throws Exception {
    start();
    for (int radio : new int[] {R.id.dev_server_radio,
        R.id.prod_server_radio}) {
      // The dialog is opened directly through showServerDialog. Each fixed radio hides the custom
      // field and stores its own address.
      activity.showServerDialog();
      AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
      RadioGroup group = (RadioGroup) dialog.findViewById(R.id.server_group);
      group.check(radio);
      assertEquals(View.GONE, group.findViewById(
          R.id.custom_server_text).getVisibility());
      dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
      settle();
      assertEquals(radio == R.id.dev_server_radio
          ? "https://dev-server.example" : "https://prod-server.example",
          ScoutPreferences.getBaseUrl(context));
    }
  }
}
