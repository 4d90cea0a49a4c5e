/*
 * Drives the settings screens through their activities and fragments against a synced account and
 * a running server. It checks that preferences are shown, stored and broadcast. The email opt-in
 * reaches the server only when settings are left. Fragment pages stack, go back and survive
 * recreation. Resetting the account either clears everything or, with the server down, keeps the
 * data and shows a toast. settle is how tests wait for work that finishes off the main thread.
 */
package com.google.android.apps.scout.settings;

import static com.google.android.apps.scout.ServerFixture.NAME;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import com.google.android.apps.scout.ExploreMode;
import com.google.android.apps.scout.ScoutApplication;
import com.google.android.apps.scout.ServerFixture;
import com.google.android.apps.scout.Welcome;
import com.google.android.apps.scout.services.BootReceiver;
import com.google.android.apps.scout.util.ScoutPreferences;
import com.google.android.apps.scout.util.ScoutRpc;
import com.nianticproject.scout.R;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.ScoutServer;

/** The settings screens (both families) and account reset, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
  private final Application app = RuntimeEnvironment.getApplication();
  private Account account;
  private ScoutServer server;

  @Before
  public void setUp() throws Exception {
    server = ServerFixture.start(app);
    account = ServerFixture.ACCOUNT;
    // The sync before each test provides the feeds, the card c1 and a nonzero sync time, which the
    // reset tests expect to see cleared.
    assertTrue(ServerFixture.sync(app));
  }

  @After
  public void tearDown() {
    server.stop();
  }

  /** Lets background tasks finish and their results reach the main thread. */
  private static void settle(java.util.concurrent.Callable<Boolean> done) throws Exception {
    // Each round moves the main looper forward 10 ms and sleeps 10 ms of real time, up to 500
    // rounds. settle itself never fails, so callers assert the condition again afterwards.
    for (int i = 0; i < 500 && !done.call(); i++) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
      Thread.sleep(10);
    }
  }

  private boolean serverOptIn() throws Exception {
    // This asks the server directly, so it shows what was uploaded and not what the local
    // preference holds.
    return ((JSONObject) ScoutRpc.getRpcClient(app, account)
        .call("subscriptions.get", new JSONObject())).getBoolean("emailOptIn");
  }

  private static boolean click(android.preference.PreferenceActivity activity, String key) {
    PreferenceScreen screen = activity.getPreferenceScreen();
    // The result is true when the activity handled the click itself, for example by starting
    // another screen.
    return activity.onPreferenceTreeClick(screen, screen.findPreference(key));
  }

  @Test
  public void generalSettingsShowAndStoreTheirValues() throws Exception {
    ScoutPreferences.setNotificationMode(app, ExploreMode.NORMAL);
    // setup() takes the activity through create, start and resume, so the preference screen is
    // built and its listeners are attached.
    ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
    SettingsActivity activity = controller.get();
    PreferenceScreen screen = activity.getPreferenceScreen();
    assertEquals(NAME, screen.findPreference("email_account").getTitle().toString());
    assertEquals("1.0", screen.findPreference("fieldtripVersion").getSummary().toString());
    // The debug entry exists only in debuggable builds.
    assertNull(screen.findPreference("debug")); // not a debuggable build
    CheckBoxPreference notifyMe = (CheckBoxPreference) screen.findPreference("notifyMe");
    // Checked because setUp-free mode NORMAL was stored just before the activity was built.
    assertTrue(notifyMe.isChecked());

    // setChecked runs the preference's listeners, which here store the DISABLED mode and broadcast
    // MODE_CHANGED.
    notifyMe.setChecked(false); // as a tap does
    assertEquals(ExploreMode.DISABLED, ScoutPreferences.getNotificationMode(app));
    assertTrue(shadowOf(app).getBroadcastIntents().stream()
        .anyMatch(i -> "com.google.android.apps.scout.MODE_CHANGED".equals(i.getAction())));

    assertTrue(click(activity, "help"));
    assertTrue(shadowOf(app).getNextStartedActivity().getStringExtra("url").startsWith("http"));
    assertTrue(click(activity, "notification_options"));
    assertEquals(InstantSettingsActivity.class.getName(),
        shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    assertTrue(click(activity, "terms_privacy_legal"));
    assertEquals(PrivacyLegalSettings.class.getName(),
        shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    // The welcome tour is started through performClick and not through click, so that entry is
    // handled by the preference itself.
    screen.findPreference("welcome_tour").performClick(screen);
    assertEquals(Welcome.class.getName(),
        shadowOf(app).getNextStartedActivity().getComponent().getClassName());

    // The email opt-in goes to the server when settings are left.
    boolean optIn = !serverOptIn();
    ((CheckBoxPreference) screen.findPreference("emailOptIn")).setChecked(!optIn);
    ((CheckBoxPreference) screen.findPreference("emailOptIn")).setChecked(optIn);
    controller.pause().stop();
    // The upload starts on pause or stop and finishes in the background, so the server is polled
    // until it matches.
    settle(() -> serverOptIn() == optIn);
    assertEquals(optIn, serverOptIn());
  }

  @Test
  public void notificationOptionsAndCategories() throws Exception {
    InstantSettingsActivity options = Robolectric.buildActivity(InstantSettingsActivity.class).setup().get();
    PreferenceScreen screen = options.getPreferenceScreen();
    ((CheckBoxPreference) screen.findPreference("vibrate")).setChecked(false);
    ((ListPreference) screen.findPreference("ringtone")).setValue("2");
    ((CheckBoxPreference) screen.findPreference("snoozeOnLowBattery")).setChecked(false);
    assertFalse(ScoutPreferences.isVibrate(app));
    assertEquals(2, ScoutPreferences.getRingtoneType(app));
    assertFalse(ScoutPreferences.isSnoozeOnLowBattery(app));
    assertTrue(click(options, "notification_categories"));
    assertEquals(CategorySettingsActivity.class.getName(),
        shadowOf(app).getNextStartedActivity().getComponent().getClassName());

    CategorySettingsActivity categories = Robolectric.buildActivity(CategorySettingsActivity.class).setup().get();
    PreferenceScreen list = categories.getPreferenceScreen();
    // The screen shows one checkbox for each selectable feed in the store.
    assertEquals(ScoutApplication.from(app).getProviderUtils().getFeeds().values().stream()
        .filter(f -> f.isSelectable()).count(), list.getPreferenceCount());
    CheckBoxPreference first = (CheckBoxPreference) list.getPreference(0);
    assertTrue(first.isChecked());
    // Calling the change listener directly, without setChecked, shows that the listener updates
    // the checkbox itself.
    first.getOnPreferenceChangeListener().onPreferenceChange(first, false);
    assertFalse(first.isChecked());
    assertTrue(ScoutPreferences.getDeselectedFeeds(app).contains(first.getKey()));
    // The deselection is recorded for the next sync through a nonzero sync timestamp.
    assertTrue(ScoutPreferences.getSyncTimestamp(app) > 0); // sent with the next sync
  }

  @Test
  public void fragmentPagesStackAndGoBack() {
    SettingsFragmentActivity activity = Robolectric.buildActivity(SettingsFragmentActivity.class).setup().get();
    // Fragment transactions are queued, so each page change is executed before the container is
    // read.
    activity.getFragmentManager().executePendingTransactions();
    SettingsFragment general = (SettingsFragment) activity.getFragmentManager()
        .findFragmentById(R.id.settings_container);
    assertNotNull(general.getPreferenceScreen().findPreference("fieldtripVersion"));
    assertNull(general.getPreferenceScreen().findPreference("debug"));
    general.onPreferenceTreeClick(general.getPreferenceScreen(),
        general.getPreferenceScreen().findPreference("notification_options"));
    activity.getFragmentManager().executePendingTransactions();
    SettingsFragment options = (SettingsFragment) activity.getFragmentManager()
        .findFragmentById(R.id.settings_container);
    assertNotNull(options.getPreferenceScreen().findPreference("ringtone"));
    options.onPreferenceTreeClick(options.getPreferenceScreen(),
        options.getPreferenceScreen().findPreference("notification_categories"));
    activity.getFragmentManager().executePendingTransactions();
    assertTrue(activity.getFragmentManager().findFragmentById(R.id.settings_container)
        instanceof CategorySettingsFragment);

    for (int i = 0; i < 2; i++) {
      activity.onBackPressed();
      activity.getFragmentManager().executePendingTransactions();
    }
    // Two backs return to the general page, which still keeps one back stack entry.
    assertEquals(1, activity.getFragmentManager().getBackStackEntryCount());
    activity.onBackPressed();
    // The next back finishes the activity instead of leaving an empty container.
    assertTrue(activity.isFinishing());
  }

  @Test
  public void fragmentPagesReactOnceAndSurviveRecreation() {
    ActivityController<SettingsFragmentActivity> controller =
        Robolectric.buildActivity(SettingsFragmentActivity.class).setup();
    controller.get().getFragmentManager().executePendingTransactions();
    // The options page is stacked on top of the general page, and both include notifyMe.
    SettingsFragmentActivity.showFragment(controller.get(), R.xml.instant_settings);
    controller.get().getFragmentManager().executePendingTransactions();
    int before = shadowOf(app).getBroadcastIntents().size();
    android.content.SharedPreferences prefs =
        android.preference.PreferenceManager.getDefaultSharedPreferences(app);
    // Writing straight to the shared preferences makes every registered listener fire. Only one
    // new broadcast means only the page on top is listening.
    prefs.edit().putBoolean("notifyMe", !prefs.getBoolean("notifyMe", false)).commit();
    // Only the page shown reacts, not the general page under it.
    assertEquals(before + 1, shadowOf(app).getBroadcastIntents().size());

    controller.recreate();
    controller.get().getFragmentManager().executePendingTransactions();
    // The two back stack entries come back after recreation, so the options page is still on top.
    assertEquals(2, controller.get().getFragmentManager().getBackStackEntryCount());
  }

  private AlertDialog askReset(SettingsActivity activity) {
    assertTrue(click(activity, "reset_account"));
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    // Fails fast if the click opened some other dialog.
    assertEquals("Reset account?", shadowOf(dialog).getTitle().toString());
    return dialog;
  }

  @Test
  public void resetAccountAsksFirstThenClearsEverything() throws Exception {
    // An alarm is scheduled first, so the empty alarm list after the reset shows that the reset
    // cancelled it.
    BootReceiver.scheduleNextAlarm(app);
    SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();

    // Cancelling must leave the data in place and start no activity.
    askReset(activity).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertNotNull(ScoutApplication.from(app).getProviderUtils().getNotification("c1"));
    assertNull(shadowOf(app).getNextStartedActivity());

    askReset(activity).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    // The reset finishes in the background. The activity finishes only once it has succeeded.
    settle(() -> activity.isFinishing());
    assertTrue(activity.isFinishing());
    assertEquals(Welcome.class.getName(),
        shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    assertNull(ScoutApplication.from(app).getProviderUtils().getNotification("c1"));
    assertEquals(0, ScoutPreferences.getServerSyncTime(app, NAME));
    assertTrue(shadowOf((AlarmManager) app.getSystemService(Application.ALARM_SERVICE))
        .getScheduledAlarms().isEmpty());
    // The last broadcast sent is ACCOUNT_RESET, so the reset announces itself after its other
    // work.
    assertEquals("com.google.android.apps.scout.ACCOUNT_RESET",
        shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1).getAction());
  }

  @Test
  public void resetWithTheServerDownShowsTheFailure() throws Exception {
    server.stop();
    SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
    askReset(activity).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    // The failure appears as a toast once the background attempt fails.
    settle(() -> ShadowToast.getLatestToast() != null);
    assertEquals("Could not reset the account. Try again later.", ShadowToast.getTextOfLatestToast());
    assertFalse(activity.isFinishing());
    // After a failed reset the activity stays open and the synced card is kept.
    assertNotNull(ScoutApplication.from(app).getProviderUtils().getNotification("c1"));
  }
}
