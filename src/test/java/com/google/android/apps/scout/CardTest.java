package com.google.android.apps.scout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import app.notify.SyncManager;
import com.google.android.apps.scout.content.Notification;
import com.google.android.apps.scout.content.ProviderUtils;
import com.google.android.apps.scout.util.ScoutPreferences;
import com.google.android.apps.scout.util.ScoutRpc;
import com.google.android.apps.scout.util.TranslationClient;
import com.google.android.youtube.player.StandalonePlayerActivity;

import java.io.File;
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
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import server.ScoutServer;

/** The card detail, opened on a card the server sent, as the main screen's card pager shows it. */
@RunWith(RobolectricTestRunner.class)
public class CardTest {
  private static final String NAME = "tester@example.com";
  private Context context;
  private Account account;
  private ScoutServer server;
  private ProviderUtils store;
  private ActivityController<Host> host;
  private CardFragment card;

  /** Hosts the card as the main screen's pager does: a support fragment under an action bar. */
  public static class Host extends ActionBarActivity {
    @Override
    protected void onCreate(Bundle state) {
      super.onCreate(state);
      LinearLayout root = new LinearLayout(this);
      root.setOrientation(LinearLayout.VERTICAL);
      Toolbar toolbar = new Toolbar(this);
      root.addView(toolbar);
      FrameLayout frame = new FrameLayout(this);
      frame.setId(android.R.id.custom);
      root.addView(frame, new LinearLayout.LayoutParams(-1, 0, 1));
      setContentView(root);
      setSupportActionBar(toolbar);
    }
  }

  @Before
  public void setUp() throws Exception {
    context = RuntimeEnvironment.getApplication();
    server = ScoutServer.fromFile(new File("stubs/server/sample-data.json")).start(0);
    account = new Account(NAME, "com.google");
    shadowOf(AccountManager.get(context)).addAccount(account);
    ScoutPreferences.setAccount(context, NAME);
    ScoutPreferences.setBaseUrl(context, server.getBaseUrl());
    store = ScoutApplication.from(context).getProviderUtils();
    assertTrue(sync());
  }

  @After
  public void tearDown() {
    server.stop();
  }

  private boolean sync() {
    return new SyncManager().performSync(context, account, ScoutRpc.getRpcClient(context, account));
  }

  /** Waits for the app's background tasks, running the main looper meanwhile. */
  private static void await(Callable<Boolean> done) throws Exception {
    for (int i = 0; i < 500 && !done.call(); i++) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(10);
    }
    assertTrue(done.call());
  }

  /** Opens the stored card c1, given media and a language, in the card pager's way. */
  private void open(String lang) throws Exception {
    Notification stored = store.getNotification("c1");
    JSONObject json = stored.toJson();
    json.put("lang", lang);
    json.put("media", new JSONArray()
        .put(new JSONObject().put("type", "image").put("url", "http://127.0.0.1:1/a.jpg"))
        .put(new JSONObject().put("type", "image").put("url", "http://127.0.0.1:1/b.jpg"))
        .put(new JSONObject().put("type", "video").put("url", "http://www.youtube.com/watch?v=vid42")));
    card = new CardFragment();
    Bundle args = new Bundle();
    args.putString("notificationId", "c1");
    args.putString("notification", json.toString());
    card.setArguments(args);
    host = Robolectric.buildActivity(Host.class).setup();
    host.get().getSupportFragmentManager().beginTransaction()
        .add(android.R.id.custom, card).commitNow();
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void openingShowsCardMarksReadAndUploadsInteraction() throws Exception {
    open("en");
    assertEquals("The clock tower", card.titleView.getText().toString());
    assertEquals("Landmarks", card.categoryView.getText().toString());
    assertEquals(3, card.bulletsView.getChildCount());
    assertTrue(shadowOf(card.bodyWebView).getLastLoadDataWithBaseURL().data
        .contains("a short text about this spot"));

    card.startInteraction(OpenSource.DEFAULT.name(), null);
    card.markAsRead();
    await(() -> store.getNotification("c1").toJson().optLong("read") > 0);
    host.pause().stop().destroy();
    await(() -> !store.getInteractions(50).isEmpty());
    assertTrue(sync());
    assertEquals("c1", server.getInteractions(NAME).get(0).getString("contentId"));
    assertTrue(server.getCardState(NAME, "c1").getLong("read") > 0);
  }

  @Test
  public void saveAndFavoriteAreStoredBroadcastAndSynced() throws Exception {
    open("en");
    card.saveButton.performClick();
    await(() -> store.getNotification("c1").getSaved() > 0);
    assertTrue(card.saveButton.isSelected());
    await(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null
        || !shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());
    boolean markerChanged = false;
    for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
      markerChanged |= "com.google.android.apps.scout.MARKER_CHANGED".equals(sent.getAction())
          && "c1".equals(sent.getStringExtra("notificationId"));
    }
    assertTrue(markerChanged);

    card.favoriteButton.performClick();
    await(() -> store.getNotification("c1").hasHighStarRating());
    assertTrue(card.favoriteButton.isSelected());
    assertTrue(sync());
    assertTrue(server.getCardState(NAME, "c1").getLong("saved") > 0);
    assertEquals(5, server.getCardState(NAME, "c1").getInt("starRating"));

    card.saveButton.performClick();
    await(() -> store.getNotification("c1").getSaved() == 0);
  }

  @Test
  public void shareSendsTheCardLinkToTheChosenApp() throws Exception {
    ResolveInfo mail = new ResolveInfo();
    mail.activityInfo = new ActivityInfo();
    mail.activityInfo.packageName = "com.example.mail";
    mail.activityInfo.name = "com.example.mail.Compose";
    mail.activityInfo.applicationInfo = context.getApplicationInfo();
    mail.nonLocalizedLabel = "Mail";
    shadowOf(context.getPackageManager()).addResolveInfoForIntent(
        new Intent(Intent.ACTION_SEND).setType("text/plain"), mail);
    open("en");
    assertTrue(card.onOptionsItemSelected(new RoboMenuItem(AppResources.IdResources.menu_share)));
    card.getChildFragmentManager().executePendingTransactions();
    DialogFragment dialog =
        (DialogFragment) card.getChildFragmentManager().findFragmentByTag("share_dialog");
    ListView list = (ListView) dialog.getDialog().findViewById(AppResources.IdResources.listView);
    assertEquals(1, list.getAdapter().getCount());
    list.performItemClick(list, 0, 0);

    Intent sent = shadowOf(host.get()).getNextStartedActivity();
    assertEquals(Intent.ACTION_SEND, sent.getAction());
    assertEquals("com.example.mail.Compose", sent.getComponent().getClassName());
    assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).startsWith("http://cards.example/c/c1/"));
    assertTrue(sent.getStringExtra(Intent.EXTRA_SUBJECT).endsWith("The clock tower"));
  }

  @Test
  public void reportReachesTheServer() throws Exception {
    open("en");
    assertTrue(card.onOptionsItemSelected(new RoboMenuItem(AppResources.IdResources.menu_report)));
    card.getChildFragmentManager().executePendingTransactions();
    DialogFragment dialog =
        (DialogFragment) card.getChildFragmentManager().findFragmentByTag("report_dialog");
    dialog.getDialog().findViewById(AppResources.IdResources.reasonOther).performClick();
    AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
    ((EditText) form.findViewById(AppResources.IdResources.detailsInput)).setText("Moved away");
    form.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    await(() -> store.getNotification("c1").getProblemId() == 1024);
    assertTrue(sync());
    assertEquals("Moved away", server.getCardState(NAME, "c1").getString("problemText"));
  }

  @Test
  public void translateShowsTheServersTranslation() throws Exception {
    TranslationClient.setTranslateUrl(context, server.getBaseUrl() + "/translate_a/t");
    open("fr");
    TranslateBar bar = (TranslateBar) card.root.findViewById(AppResources.IdResources.translate_bar);
    bar.translateButton.performClick();
    await(() -> card.titleView.getText().toString().equals("[en] The clock tower"));
    assertTrue(shadowOf(card.bodyWebView).getLastLoadDataWithBaseURL().data.startsWith("[en] "));
    assertEquals(View.VISIBLE, bar.closeButton.getVisibility());
  }

  @Test
  public void navigateStartsWalkingNavigationToThePlace() throws Exception {
    open("en");
    assertTrue(card.onOptionsItemSelected(new RoboMenuItem(AppResources.IdResources.menu_location)));
    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
    Intent navigation = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    assertEquals("google.navigation:q=37.7957,-122.3936&mode=w", navigation.getDataString());
  }

  @Test
  public void tappingAVideoOpensThePlayer() throws Exception {
    open("en");
    card.showControls(true);
    card.galleryPager.setCurrentItem(2, false);
    tap(card.galleryPager);
    Intent player = shadowOf(host.get()).getNextStartedActivity();
    assertEquals(StandalonePlayerActivity.class.getName(), player.getComponent().getClassName());
    assertEquals("vid42", player.getStringExtra(StandalonePlayerActivity.EXTRA_VIDEO_ID));
  }

  @Test
  public void galleryOpensAtTheTappedImageAndDotsFollowThePage() throws Exception {
    open("en");
    card.showControls(true);
    card.galleryPager.setCurrentItem(1, false);
    tap(card.galleryPager);
    Intent intent = shadowOf(host.get()).getNextStartedActivity();
    ImageGalleryActivity gallery =
        Robolectric.buildActivity(ImageGalleryActivity.class, intent).setup().get();
    android.support.v4.view.ViewPager pager =
        (android.support.v4.view.ViewPager) gallery.findViewById(AppResources.IdResources.PAGER);
    BulletsView dots = (BulletsView) gallery.findViewById(AppResources.IdResources.BULLETS);
    assertEquals(1, pager.getCurrentItem());
    assertTrue(dots.getChildAt(1).isSelected());
    pager.setCurrentItem(2);
    assertTrue(dots.getChildAt(2).isSelected());
    assertFalse(dots.getChildAt(1).isSelected());
  }

  private void tap(View view) {
    long now = SystemClock.uptimeMillis();
    card.onTouch(view, MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
    card.onTouch(view, MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
    shadowOf(Looper.getMainLooper()).idleFor(
        java.time.Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 100));
  }
}
