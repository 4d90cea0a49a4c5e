/*
 * Tests CardFragment as MainActivity's card strip shows it, on a fixed 360 by 640 dp xhdpi screen.
 * setUp rewrites the first sample card c1 as French with an audio clip, two images and a video,
 * then sends translation requests to the local server, feeds in a GPS fix and syncs. open()
 * launches the app and brings c1 to the front of the strip. Background work runs on real threads,
 * so await polls while it advances the looper. Many tests end by syncing again and checking the
 * server's stored card state, so local writes must reach the server.
 */
package com.google.android.apps.scout;

import static com.google.android.apps.scout.ServerFixture.NAME;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.apps.scout.content.Notification.Media;
import com.google.android.apps.scout.content.ProviderUtils;
import com.google.android.apps.scout.util.TranslationClient;
import com.google.android.youtube.player.StandalonePlayerActivity;
import com.nianticproject.scout.R;

import java.time.Duration;
import java.util.List;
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
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

import server.ScoutServer;

/** The card detail, as the main screen opens it on a card the server sent. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CardTest {
  private Context context;
  private ScoutServer server;
  private ProviderUtils store;
  /**
   * Set by open(); it stays null in any test that has not called open.
   */
  private ActivityController<MainActivity> host;
  /**
   * The fragment showing c1, also set by open() once the strip has moved to it.
   */
  private CardFragment card;

  @Before
  public void setUp() throws Exception {
    context = RuntimeEnvironment.getApplication();
    // The sample data, with a French card c1 that has an audio clip (not a gallery page), two
    // images and a YouTube link.
    JSONObject data = ServerFixture.sampleData();
    // The first card is changed before the server starts with the data. With the audio clip kept
    // off the gallery, a.jpg, b.jpg and the video sit on pages 0, 1 and 2, the positions the
    // gallery tests use.
    data.getJSONArray("cards").getJSONObject(0).put("lang", "fr").put("media", new JSONArray()
        .put(new JSONObject().put("type", "audio").put("url", "http://127.0.0.1:1/c.mp3"))
        .put(new JSONObject().put("type", "image").put("url", "http://127.0.0.1:1/a.jpg"))
        .put(new JSONObject().put("type", "image").put("url", "http://127.0.0.1:1/b.jpg"))
        .put(new JSONObject().put("type", "video").put("url", "http://www.youtube.com/watch?v=vid42")));
    server = ServerFixture.start(context, data);
    // The translate test expects this server's reply to carry an "[en] " prefix.
    TranslationClient.setTranslateUrl(context, server.getBaseUrl() + "/translate_a/t");
    Location here = new Location(LocationManager.GPS_PROVIDER);
    here.setLatitude(37.7955);
    here.setLongitude(-122.3937);
    here.setAccuracy(20);
    // A current timestamp, so the simulated fix is fresh when the app reads it.
    here.setTime(System.currentTimeMillis());
    LocationManager locations = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    // The provider is enabled first, so the simulated fix is offered by an enabled provider.
    shadowOf(locations).simulateLocation(here);
    store = ScoutApplication.from(context).getProviderUtils();
    assertTrue(ServerFixture.sync(context));
  }

  @After
  public void tearDown() {
    server.stop();
  }

  /** Waits for the app's background tasks, letting the main looper's clock run meanwhile. */
  private static void await(Callable<Boolean> done) throws Exception {
    // Up to 500 rounds of 50 ms looper time and 10 ms real sleep, about 5 s of wall time; the
    // final assertion fails the test if done never became true.
    for (int i = 0; i < 500 && !done.call(); i++) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
      Thread.sleep(10);
    }
    assertTrue(done.call());
  }

  /** Starts the app and opens the first card of the strip, c1, in full. */
  private void open() throws Exception {
    // The app starts through its launcher intent, as it would from the home screen.
    Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    host = Robolectric.buildActivity(MainActivity.class, launcher).setup();
    CardStrip strip = host.get().cardStrip;
    // The strip fills from a background load, so this waits until c1 has a pager position.
    await(() -> strip.pagerAdapter.indexOfId("c1") >= 0);
    int position = strip.pagerAdapter.indexOfId("c1");
    // selectCard and then showAt bring c1 to the front; idle runs the posted page change before
    // the current fragment is read.
    strip.selectCard(position, false, true);
    strip.showAt(position);
    shadowOf(Looper.getMainLooper()).idle();
    card = strip.getCurrentFragment();
    assertEquals("c1", card.getNotificationId());
    // Clears the activities started during launch, so each test sees only the ones it causes.
    shadowOf(host.get()).clearNextStartedActivities();
  }

  @Test
  public void openingShowsCardMarksReadAndUploadsInteraction() throws Exception {
    open();
    assertEquals("The clock tower", card.titleView.getText().toString());
    assertEquals("Landmarks", card.categoryView.getText().toString());
    assertEquals(0xFF3F51B5, ((ColorDrawable) card.colorOverlay.getBackground()).getColor());
    assertEquals(3, card.bulletsView.getChildCount());
    assertTrue(shadowOf(card.bodyWebView).getLastLoadDataWithBaseURL().data
        .contains("a short text about this spot"));

    // After playCurrentCard the test waits for a read time to appear in the store.
    host.get().cardStrip.playCurrentCard();
    await(() -> store.getNotification("c1").toJson().optLong("read") > 0);
    // Tearing the host down ends the open interaction, which is then queued in the store and
    // uploaded by the next sync.
    host.pause().stop().destroy();
    await(() -> !store.getInteractions(50).isEmpty());
    assertTrue(ServerFixture.sync(context));
    assertEquals("c1", server.getInteractions(NAME).get(0).getString("contentId"));
    assertTrue(server.getCardState(NAME, "c1").getLong("read") > 0);
  }

  @Test
  public void aSecondInteractionTimesOnlyItsOwnView() throws Exception {
    open();
    // The first interaction spans at least 300 ms of both real and looper time, and the second
    // closes at once. Sorted, the shorter time must be under 300 and the longer at least 300, so
    // the second did not count the first's span.
    card.startInteraction(OpenSource.DEFAULT.name(), null);
    Thread.sleep(300);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    card.finalizeInteraction();
    card.startInteraction(OpenSource.DEFAULT.name(), null);
    card.finalizeInteraction();
    await(() -> store.getInteractions(50).size() == 2);
    List<Long> times = new java.util.ArrayList<Long>();
    for (android.content.ContentValues saved : store.getInteractions(50)) {
      times.add(new JSONObject(saved.getAsString("DATA")).getLong("timeOnCard"));
    }
    java.util.Collections.sort(times);
    assertTrue(times.toString(), times.get(0) < 300 && times.get(1) >= 300);
  }

  @Test
  public void aRecreatedCardViewGetsItsOwnTranslateBarAndAudioPlayer() throws Exception {
    open();
    android.support.v4.app.FragmentManager fragments = card.getFragmentManager();
    // Detaching and reattaching destroys the fragment's view and builds a new one, which must
    // carry its own translate bar and audio view.
    fragments.beginTransaction().detach(card).commitNow();
    fragments.beginTransaction().attach(card).commitNow();
    assertTrue(card.root.findViewById(R.id.translate_bar) instanceof TranslateBar);
    assertTrue(card.contentLayout.findViewById(R.id.audio_view) != null);
  }

  @Test
  public void saveAndFavoriteAreStoredBroadcastAndSynced() throws Exception {
    open();
    ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
    // Drains the services started so far, so the next one found is the sync that the save starts.
    while (app.getNextStartedService() != null) {}
    app.clearBroadcastIntents();
    card.saveButton.performClick();
    await(() -> store.getNotification("c1").getSaved() > 0);
    assertTrue(card.saveButton.isSelected());
    await(() -> !app.getBroadcastIntents().isEmpty());
    Intent marker = app.getBroadcastIntents().get(0);
    assertEquals("com.google.android.apps.scout.MARKER_CHANGED", marker.getAction());
    assertEquals("c1", marker.getStringExtra("notificationId"));
    // A save also starts a service with the sync flag, besides the MARKER_CHANGED broadcast for
    // c1.
    assertTrue(app.getNextStartedService().getBooleanExtra("sync", false));

    card.favoriteButton.performClick();
    await(() -> store.getNotification("c1").hasHighStarRating());
    assertTrue(card.favoriteButton.isSelected());
    assertTrue(ServerFixture.sync(context));
    assertTrue(server.getCardState(NAME, "c1").getLong("saved") > 0);
    // On the server, favouriting shows up as a star rating of 5 next to the saved time.
    assertEquals(5, server.getCardState(NAME, "c1").getInt("starRating"));

    // A second click on save clears the saved time back to 0.
    card.saveButton.performClick();
    await(() -> store.getNotification("c1").getSaved() == 0);
  }

  @Test
  public void shareSendsTheCardLinkToTheChosenApp() throws Exception {
    // One app that answers plain-text sends, so the share list has exactly one row to pick.
    ResolveInfo mail = new ResolveInfo();
    mail.activityInfo = new ActivityInfo();
    mail.activityInfo.packageName = "com.example.mail";
    mail.activityInfo.name = "com.example.mail.Compose";
    mail.activityInfo.applicationInfo = context.getApplicationInfo();
    mail.nonLocalizedLabel = "Mail";
    shadowOf(context.getPackageManager()).addResolveInfoForIntent(
        new Intent(Intent.ACTION_SEND).setType("text/plain"), mail);
    open();
    // The menu handler returns true and commits the share dialog on the child fragment manager;
    // running pending transactions makes it findable.
    assertTrue(card.onOptionsItemSelected(new RoboMenuItem(R.id.menu_share)));
    card.getChildFragmentManager().executePendingTransactions();
    DialogFragment dialog =
        (DialogFragment) card.getChildFragmentManager().findFragmentByTag("share_dialog");
    ListView list = (ListView) dialog.getDialog().findViewById(R.id.list_view);
    assertEquals(1, list.getAdapter().getCount());
    list.performItemClick(list, 0, 0);

    Intent sent = shadowOf(host.get()).getNextStartedActivity();
    assertEquals(Intent.ACTION_SEND, sent.getAction());
    assertEquals("com.example.mail.Compose", sent.getComponent().getClassName());
    // The shared text starts with the card's link for c1, and the subject ends with the card
    // title.
    assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).startsWith("http://cards.example/c/c1/"));
    assertTrue(sent.getStringExtra(Intent.EXTRA_SUBJECT).endsWith("The clock tower"));
  }

  @Test
  public void reportReachesTheServer() throws Exception {
    open();
    assertTrue(card.onOptionsItemSelected(new RoboMenuItem(R.id.menu_report)));
    card.getChildFragmentManager().executePendingTransactions();
    DialogFragment dialog =
        (DialogFragment) card.getChildFragmentManager().findFragmentByTag("report_dialog");
    // Picking the other reason opens a second form with a support link, a details field and a
    // positive button.
    dialog.getDialog().findViewById(R.id.reason_other).performClick();
    AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
    form.findViewById(R.id.support_link).performClick();
    assertEquals("http://support.example/help",
        shadowOf(host.get()).getNextStartedActivity().getDataString());
    ((EditText) form.findViewById(R.id.details_input)).setText("Moved away");
    form.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    // The dialog that follows the form has its own positive button, which confirms the report.
    ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    await(() -> store.getNotification("c1").getProblemId() == 1024);
    // The text typed into the form reaches the server as the card's problemText after this sync.
    assertTrue(ServerFixture.sync(context));
    assertEquals("Moved away", server.getCardState(NAME, "c1").getString("problemText"));
  }

  @Test
  public void translateShowsTheServersTranslation() throws Exception {
    open();
    TranslateBar bar = (TranslateBar) card.root.findViewById(R.id.translate_bar);
    bar.translateButton.performClick();
    await(() -> card.titleView.getText().toString().equals("[en] The clock tower"));
    assertTrue(shadowOf(card.bodyWebView).getLastLoadDataWithBaseURL().data.startsWith("[en] "));
    assertEquals(View.VISIBLE, bar.closeButton.getVisibility());
  }

  @Test
  public void navigateStartsWalkingNavigationToThePlace() throws Exception {
    open();
    assertTrue(card.onOptionsItemSelected(new RoboMenuItem(R.id.menu_location)));
    // The first item of the location dialog starts navigation. The query holds the card's place,
    // which differs from the fix fed in by setUp.
    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
    Intent navigation = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    assertEquals("google.navigation:q=37.7957,-122.3936&mode=w", navigation.getDataString());
  }

  @Test
  public void tappingAVideoOpensThePlayer() throws Exception {
    open();
    // Controls are shown first; page 2 is the video, since the audio clip gets no page.
    card.showControls(true);
    card.galleryPager.setCurrentItem(2, false);
    tap(card.galleryPager);
    Intent player = shadowOf(host.get()).getNextStartedActivity();
    assertEquals(StandalonePlayerActivity.class.getName(), player.getComponent().getClassName());
    assertEquals("vid42", player.getStringExtra(StandalonePlayerActivity.EXTRA_VIDEO_ID));
  }

  @Test
  public void galleryOpensAtTheTappedImageAndDotsFollowThePage() throws Exception {
    open();
    card.showControls(true);
    // Page 1 is b.jpg; the gallery gets all three media pages, starts on the tapped one, and its
    // dots follow later page changes.
    card.galleryPager.setCurrentItem(1, false);
    tap(card.galleryPager);
    Intent intent = shadowOf(host.get()).getNextStartedActivity();
    List<Media> pages = intent.getParcelableArrayListExtra("PHOTOS");
    assertEquals(3, pages.size());
    assertEquals("http://127.0.0.1:1/b.jpg", pages.get(1).getUrl());
    ImageGalleryActivity gallery =
        Robolectric.buildActivity(ImageGalleryActivity.class, intent).setup().get();
    android.support.v4.view.ViewPager pager =
        (android.support.v4.view.ViewPager) gallery.findViewById(R.id.pager);
    BulletsView dots = (BulletsView) gallery.findViewById(R.id.bullets);
    assertEquals(1, pager.getCurrentItem());
    assertTrue(dots.getChildAt(1).isSelected());
    pager.setCurrentItem(2);
    assertTrue(dots.getChildAt(2).isSelected());
    assertFalse(dots.getChildAt(1).isSelected());
  }

  /**
   * Sends a down and an up at one point, 50 ms apart, straight to onTouch. It then idles past the
   * double-tap timeout plus 100 ms, so that any delayed single-tap handling has run before the
   * test checks started activities.
   */
  private void tap(View view) {
    long now = SystemClock.uptimeMillis();
    card.onTouch(view, MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
    card.onTouch(view, MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
    shadowOf(Looper.getMainLooper()).idleFor(
        Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 100));
  }
}
