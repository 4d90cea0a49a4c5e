/*
 * Tests CardActivity as a plain card and as an alert, the card list fragment and the mode panel
 * under Robolectric. setUp starts a local ScoutServer through ServerFixture and syncs it into the
 * app's provider store, and tearDown stops it, so every test begins with freshly synced cards c1
 * and c2. Time is driven by idling the paused main looper rather than by waiting. The list tests
 * are the exception: their loads finish on other threads, so they also need real sleeps. Fragments
 * that no screen hosts are placed into Host's frame.
 */
package com.google.android.apps.scout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.FragmentActivity;
import android.view.ContextMenu;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.google.android.apps.scout.content.Notification;
import com.google.android.apps.scout.content.ProviderUtils;
import com.google.android.apps.scout.util.ScoutPreferences;
import com.nianticproject.scout.R;

import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowTextToSpeech;

import server.ScoutServer;

/** The other version's single-card alert, card list and mode panel. */
@RunWith(RobolectricTestRunner.class)
public class AlertCardScreensTest {
  private Context context;
  /**
   * Started anew in every setUp and stopped in tearDown, so no server state carries over from one
   * test to the next.
   */
  private ScoutServer server;
  /**
   * The application's own ProviderUtils, so records written here through markShown or setSaved are
   * the same ones the screens read.
   */
  private ProviderUtils store;

  /** A plain host for the fragments no screen hosts. */
  public static class Host extends FragmentActivity {
    @Override
    protected void onCreate(Bundle state) {
      super.onCreate(state);
      FrameLayout frame = new FrameLayout(this);
      // showList and the mode-panel test add their fragments to this id; a frame with no id would
      // give their transactions no container.
      frame.setId(android.R.id.custom);
      setContentView(frame);
    }
  }

  @Before
  public void setUp() throws Exception {
    context = RuntimeEnvironment.getApplication();
    server = ServerFixture.start(context);
    store = ScoutApplication.from(context).getProviderUtils();
    // Asserted here so that a failed sync fails the test at once, rather than later as a missing
    // card.
    assertTrue(ServerFixture.sync(context));
  }

  @After
  public void tearDown() {
    server.stop();
  }

  /**
   * Moves the main looper's clock forward and runs every posted or delayed task that falls due;
   * idle(0) runs only what is already due.
   */
  private static void idle(long millis) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
  }

  /**
   * Each name in extras becomes a boolean extra set to true, so open("c1", "alert", "force_lock")
   * sets both flags. setup() runs create, start and resume, and idle(0) then runs the work those
   * steps posted.
   */
  private ActivityController<CardActivity> open(String id, String... extras) {
    Intent intent = new Intent(context, CardActivity.class).putExtra("ID", id);
    for (String extra : extras) {
      intent.putExtra(extra, true);
    }
    ActivityController<CardActivity> controller =
        Robolectric.buildActivity(CardActivity.class, intent).setup();
    idle(0);
    return controller;
  }

  /**
   * Reads the stored notification, sets its shown time and writes it back; the recent-list order
   * and the next and previous targets follow these times.
   */
  private void markShown(String id, long time) {
    Notification n = store.getNotification(id);
    n.setShown(time);
    store.upsertNotification(n);
  }

  @Test
  public void openedCardShowsItAndReadsItAloudUntilStopped() {
    CardActivity card = open("c1").get();
    CardFragment fragment = card.getCardFragment();
    assertEquals("The clock tower", fragment.titleView.getText().toString());
    assertEquals(View.GONE, card.controlsLayout.getVisibility());
    assertEquals(View.GONE, card.lockOverlay.getVisibility());

    // Reports the engine as initialised directly, so that toggleSpeech has a ready engine to speak
    // with.
    card.onInit(TextToSpeech.SUCCESS);
    card.toggleSpeech();
    // Half a second of looper time lets the queued utterances go out: first the title alone, then
    // the title joined to the body.
    idle(500);
    ShadowTextToSpeech tts = shadowOf(card.tts);
    assertEquals(Arrays.asList("The clock tower", "The clock tower: a short text about this spot."),
        tts.getSpokenTextList());
    assertTrue(card.speechController.isPlaying());
    assertEquals(View.VISIBLE, card.speakerIcon.getVisibility());

    // A second toggle stops both the speech controller and the engine.
    card.toggleSpeech();
    assertFalse(card.speechController.isPlaying());
    assertTrue(tts.isStopped());
  }

  @Test
  public void lockedAlertTakesNoBackUntilUnlockedBySlidingTheDot() {
    // With both flags set the activity opens in ALERT_LOCKED, with the overlay and the hint shown.
    CardActivity card = open("c1", "alert", "force_lock").get();
    assertEquals(CardActivity.ViewMode.ALERT_LOCKED, card.viewMode);
    assertTrue(card.getCardFragment().isLocked());
    assertEquals(View.VISIBLE, card.lockOverlay.getVisibility());
    assertEquals(View.VISIBLE, card.hintLayout.getVisibility());
    // Back is ignored while the card is locked, so the activity does not finish.
    card.onBackPressed();
    assertFalse(card.isFinishing());

    View dot = card.pulseView;
    // Down and up share one timestamp, and the up lies 5000 px to the left of the down, a long
    // leftward slide of the dot.
    long t = android.os.SystemClock.uptimeMillis();
    dot.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
    dot.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, -5000, 0, 0));
    // One second of looper time lets the posted unlock work finish before the views are checked.
    idle(1000);
    assertFalse(card.getCardFragment().isLocked());
    assertEquals(View.GONE, card.lockOverlay.getVisibility());
    assertEquals(View.GONE, card.hintLayout.getVisibility());
    assertEquals(View.VISIBLE, card.bodyLayout.getVisibility());
  }

  @Test
  public void untouchedAlertClosesAfterTwentySecondsIntoTheStatusBar() {
    // With lockAlerts off, the alert opens as ALERT_UNLOCKED with its controls showing.
    PreferenceManager.getDefaultSharedPreferences(context).edit()
        .putBoolean("lockAlerts", false).commit();
    CardActivity card = open("c1", "alert").get();
    assertEquals(CardActivity.ViewMode.ALERT_UNLOCKED, card.viewMode);
    assertEquals(View.VISIBLE, card.controlsLayout.getVisibility());
    // At 1999 ms the hint has already gone but the card is still open; it finishes only after a
    // further 20000 ms, about 22 s in all.
    idle(1999);
    assertEquals(View.GONE, card.hintLayout.getVisibility());
    assertFalse(card.isFinishing());
    idle(20000);
    assertTrue(card.isFinishing());
    NotificationManager manager =
        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    // The closed alert leaves a status-bar notification whose pending intent reopens the same
    // card, marked as coming from the notification.
    android.app.Notification shown = shadowOf(manager).getAllNotifications().get(0);
    Intent reopen = shadowOf(shown.contentIntent).getSavedIntent();
    assertEquals("c1", reopen.getStringExtra("ID"));
    assertTrue(reopen.hasExtra("FROM_NOTIFICATION"));
  }

  @Test
  public void touchedAlertStaysAndNextAndPreviousFollowTheRecentCards() {
    PreferenceManager.getDefaultSharedPreferences(context).edit()
        .putBoolean("lockAlerts", false).commit();
    // c2 was shown 2 s ago and c1 1 s ago, so next from c1 leads to c2 and previous from c2 leads
    // back to c1.
    long now = System.currentTimeMillis();
    markShown("c2", now - 2000);
    markShown("c1", now - 1000);
    CardActivity card = open("c1", "alert").get();
    // One user interaction is enough to stop the auto-close, so after 30 s of looper time the
    // activity is still running.
    card.onUserInteraction();
    idle(30000);
    assertFalse(card.isFinishing());

    card.nextButton.performClick();
    Intent next = shadowOf(card).getNextStartedActivity();
    assertEquals("c2", next.getStringExtra("ID"));
    // Moving to the next card also finishes the current one.
    assertTrue(card.isFinishing());
    CardActivity second = open("c2").get();
    second.prevButton.performClick();
    assertEquals("c1", shadowOf(second).getNextStartedActivity().getStringExtra("ID"));
  }

  @Test
  public void infoSlidesTheFeedInAndOutAndShareOffersTheCard() {
    CardActivity card = open("c1").get();
    card.infoButton.performClick();
    // idle(0) runs the transaction that adds the feed fragment before it is looked up.
    idle(0);
    assertTrue(card.menuOpen);
    assertNotNull(card.getSupportFragmentManager().findFragmentById(R.id.secondary_menu));
    card.infoButton.performClick();
    assertFalse(card.menuOpen);

    card.shareButton.performClick();
    // The share dialog is committed asynchronously; running pending transactions makes it findable
    // by its tag.
    card.getSupportFragmentManager().executePendingTransactions();
    assertNotNull(card.getSupportFragmentManager().findFragmentByTag("share_dialog"));
  }

  @Test
  public void speechFollowsSpeakModeMuteAndDriveMode() {
    // Each step changes one setting and checks the result: DONT_SPEAK silences speech; with ALL
    // restored, drive mode silences it until driveSpeech is on; a silent ringer then silences it
    // again.
    assertTrue(CardActivity.shouldSpeak(context, false, true));
    ScoutPreferences.setSpeakMode(context, SpeakMode.DONT_SPEAK);
    assertFalse(CardActivity.shouldSpeak(context, false, true));
    ScoutPreferences.setSpeakMode(context, SpeakMode.ALL);
    PreferenceManager.getDefaultSharedPreferences(context).edit()
        .putBoolean("driveMode", true).commit();
    assertFalse(CardActivity.shouldSpeak(context, true, true));
    PreferenceManager.getDefaultSharedPreferences(context).edit()
        .putBoolean("driveSpeech", true).commit();
    assertTrue(CardActivity.shouldSpeak(context, true, true));
    ((android.media.AudioManager) context.getSystemService(Context.AUDIO_SERVICE))
        .setRingerMode(android.media.AudioManager.RINGER_MODE_SILENT);
    assertFalse(CardActivity.shouldSpeak(context, true, true));
  }

  /** A context menu item for the list's first row. */
  private static RoboMenuItem item(ListFragment list, int id) {
    // An anonymous RoboMenuItem whose menu info always names row 0 of the given list, as a long
    // press on it would; the list view must already hold that row.
    return new RoboMenuItem(id) {
      @Override
      public ContextMenu.ContextMenuInfo getMenuInfo() {
        // getChildAt(0) is null if the list has drawn no rows yet, so this needs a list that
        // showList has finished loading.
        return new AdapterView.AdapterContextMenuInfo(list.listView.getChildAt(0), 0, 0);
      }
    };
  }

  /** A card list of the given type (0 saved, else recently shown), once its cards are loaded. */
  private static ListFragment showList(Host host, int listType) throws Exception {
    ListFragment list = new ListFragment();
    Bundle args = new Bundle();
    args.putInt("listType", listType);
    list.setArguments(args);
    // commitNow attaches the fragment and builds its view at once, so listView exists before
    // polling starts.
    host.getSupportFragmentManager().beginTransaction().add(android.R.id.custom, list).commitNow();
    // The cards load in the background, so this polls up to 300 times, idling the looper and
    // sleeping 10 ms each time, about 3 s of wall time. It returns even if the adapter never
    // arrives.
    for (int i = 0; i < 300 && list.listView.getAdapter() == null; i++) {
      idle(0);
      Thread.sleep(10);
    }
    return list;
  }

  @Test
  public void cardListsShowRecentAndSavedCardsAndTheMenuRemovesAlertsAndSaves() throws Exception {
    PreferenceManager.getDefaultSharedPreferences(context).edit()
        .putBoolean("debug", true).commit();
    // c2 is saved and only c1 is marked shown, so each list holds exactly one card.
    Notification saved = store.getNotification("c2");
    saved.setSaved(System.currentTimeMillis());
    store.upsertNotification(saved);
    markShown("c1", System.currentTimeMillis());
    Host host = Robolectric.buildActivity(Host.class).setup().get();
    ListFragment recent = showList(host, 1);
    assertEquals(1, recent.listView.getAdapter().getCount());
    assertEquals("c1", ((Notification) recent.listView.getAdapter().getItem(0)).getId());
    ListFragment list = showList(host, 0);
    ListView view = list.listView;
    assertEquals(1, view.getAdapter().getCount());
    assertEquals("Oysters by the bay", ((Notification) view.getAdapter().getItem(0)).getTitle());

    // Item 4 reopens the row's card as an alert; items 1 and 2 then unsave it and save it again,
    // checked through the store.
    list.onContextItemSelected(item(list, 4));
    Intent started = shadowOf(host).getNextStartedActivity();
    assertEquals(CardActivity.class.getName(), started.getComponent().getClassName());
    assertEquals("c2", started.getStringExtra("ID"));
    assertTrue(started.hasExtra("alert"));

    list.onContextItemSelected(item(list, 1));
    assertEquals(0, store.getNotification("c2").getSaved());

    list.onContextItemSelected(item(list, 2));
    assertTrue(store.getNotification("c2").getSaved() > 0);
  }

  @Test
  public void aContextItemActsOnlyInTheListItWasPickedIn() throws Exception {
    markShown("c1", System.currentTimeMillis());
    Notification saved = store.getNotification("c2");
    saved.setSaved(System.currentTimeMillis());
    store.upsertNotification(saved);
    Host host = Robolectric.buildActivity(Host.class).setup().get();
    // The recent list is added first, so the host offers the item to it as well as to the saved
    // list.
    showList(host, 1);
    ListFragment list = showList(host, 0);
    // The host hands the item to each list in turn; only the saved list's row c2 opens.
    assertTrue(host.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, item(list, 4)));
    assertEquals("c2", shadowOf(host).getNextStartedActivity().getStringExtra("ID"));
    // A second started activity would mean the recent list had also acted on the item.
    assertNull(shadowOf(host).getNextStartedActivity());
  }

  @Test
  public void modePanelStoresModesAndTellsTheServices() {
    // Starting from NORMAL means the later EXPLORE value proves that the click changed the mode.
    ScoutPreferences.setNotificationMode(context, ExploreMode.NORMAL);
    Host host = Robolectric.buildActivity(Host.class).setup().get();
    NavigationFragment panel = new NavigationFragment();
    host.getSupportFragmentManager().beginTransaction().add(android.R.id.custom, panel).commitNow();
    View root = panel.getView();
    root.findViewById(R.id.mode_explore).performClick();
    root.findViewById(com.nianticproject.scout.R.id.speak_none).performClick();
    // Choosing no speech disables the speak checkbox at once.
    assertFalse(panel.speakCheckBox.isEnabled());
    // onPause is called by hand before the stored modes and broadcasts are read, since the checks
    // below expect them to be written by then.
    panel.onPause();

    assertEquals(ExploreMode.EXPLORE, ScoutPreferences.getNotificationMode(context));
    assertEquals(SpeakMode.DONT_SPEAK, ScoutPreferences.getSpeakMode(context));
    boolean told = false;
    // Other broadcasts may be mixed in; a single intent with the mode-changed action is enough.
    for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
      told |= "com.google.android.apps.scout.MODE_CHANGED".equals(sent.getAction());
    }
    assertTrue(told);
  }
}
