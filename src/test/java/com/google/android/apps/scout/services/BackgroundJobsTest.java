/*
 * Exercises the app's background jobs end to end under Robolectric. Each test starts a real
 * component (NotificationService, TaskService, BootReceiver, IntentReceiver, the disk cache,
 * ScoHelper) and checks what lands in the shadowed notification, alarm, broadcast and speech
 * managers. setUp pins the local clock to midday, starts the server fixture and syncs, so the
 * sample cards c1 and c2 exist before any test runs. runTask lets TaskService intents run on a
 * worker thread while the test thread keeps the main looper and the speech engine moving. The
 * order inside each test matters, because every step reads state that the step before it left in
 * preferences or the provider.
 */
package com.google.android.apps.scout.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;

import com.google.android.apps.scout.ExploreMode;
import com.google.android.apps.scout.IntentReceiver;
import com.google.android.apps.scout.ScoutApplication;
import com.google.android.apps.scout.ServerFixture;
import com.google.android.apps.scout.util.NotificationHelper;
import com.google.android.apps.scout.util.ScoCallback;
import com.google.android.apps.scout.util.ScoHelper;
import com.google.android.apps.scout.util.ScoutPreferences;
import com.google.android.apps.scout.util.UnreadCard;

import audio.speech.FileCache;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowTextToSpeech;

import server.ScoutServer;

/**
 * The background jobs, each started through the app's own components against the server
 * stand-in: location fix to notification, the notification actions, the alarm, low battery.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {
  /**
   * JUnit builds a fresh instance for each test, so every field here is set up again before each
   * test method.
   */
  private final Application app = RuntimeEnvironment.getApplication();
  private final NotificationManager nm =
      (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
  /**
   * Captured when the instance is built, which is before setUp changes the default zone, so
   * tearDown always restores the zone the JVM started with.
   */
  private final TimeZone zone = TimeZone.getDefault();
  private ScoutServer server;

  @Before
  public void setUp() throws Exception {
    // This runs before the fixture starts, so everything the app does in a test sees midday local
    // time unless a test moves the clock itself.
    setLocalHour(12);
    server = ServerFixture.start(app);
    ScoutPreferences.setNotificationMode(app, ExploreMode.NORMAL);
    // The cards c1 and c2 used by later tests come from this first sync; if the sync fails, every
    // test stops here.
    assertTrue(ServerFixture.sync(app));
  }

  @After
  public void tearDown() {
    // Stopping the server and restoring the zone keep one test's server and clock from leaking
    // into the next.
    server.stop();
    TimeZone.setDefault(zone);
  }

  /** Quiet hours follow the local clock: a time zone puts "now" at the given hour. */
  private static void setLocalHour(int hour) {
    // The UTC hour is read now, so the zone is correct only for the current hour; a call made just
    // before the hour changes can land one hour off.
    int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
    // Java's % can return a negative value, so 24 is added before the second %. For example, with
    // the target hour 12 and a UTC hour of 20: (12 - 20) % 24 is -8, plus 24 is 16, and 16 % 24 is
    // 16.
    int offset = ((hour - utcHour) % 24 + 24) % 24;
    // Offsets above 12 are shifted down by 24, so the zone stays between UTC-11 and UTC+12. In the
    // example, 16 becomes -8, and 20 UTC minus 8 gives local hour 12.
    TimeZone.setDefault(new SimpleTimeZone((offset > 12 ? offset - 24 : offset) * 3600000, "Test"));
  }

  private static void idle() {
    // Runs only the tasks already due on the main looper, without moving the clock forward.
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** The device reports a fix, as the location provider would. */
  private void fix(double lat, double lng) {
    Location location = new Location(LocationManager.GPS_PROVIDER);
    location.setLatitude(lat);
    location.setLongitude(lng);
    // An accuracy of 20 m and a timestamp of now make the simulated location look recent and
    // precise to whatever listener receives it.
    location.setAccuracy(20);
    location.setTime(System.currentTimeMillis());
    // The location reaches only listeners registered on the shadow LocationManager, so
    // NotificationService must already be created and idled for anything to react.
    shadowOf((LocationManager) app.getSystemService(Application.LOCATION_SERVICE)).simulateLocation(location);
    idle();
  }

  /** Runs one TaskService intent on a worker thread, as the system does, while the main looper runs. */
  private void runTask(final Intent intent) throws Exception {
    // The service is created through Robolectric so its lifecycle and receivers are set up, but
    // onHandleIntent is called by hand on a worker thread, because the task may wait for work that
    // happens on the main looper.
    final TaskService service = Robolectric.buildIntentService(TaskService.class, intent).create().get();
    Thread worker = new Thread() {
      @Override
      public void run() {
        service.onHandleIntent(intent);
      }
    };
    worker.start();
    // The loop gives the worker at most 30 s of real time. After that the assertion below fails
    // instead of the test hanging.
    long end = System.currentTimeMillis() + 30000;
    while (worker.isAlive() && System.currentTimeMillis() < end) {
      TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
      // A speech engine built by the task is never ready on its own under Robolectric. It is
      // reported ready on every pass until it is shut down, not only once.
      if (tts != null && shadowOf(tts).getOnInitListener() != null && !shadowOf(tts).isShutdown()) {
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS); // the engine is ready
      }
      // Each pass moves the main looper's clock forward by 20 ms, so delayed posts and timeouts
      // inside the task can fire. The 10 ms sleep gives the worker real time to run.
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); // time passes
      Thread.sleep(10);
    }
    assertFalse("task still running", worker.isAlive());
    // Flushes whatever the task posted to the main looper just before it ended.
    idle();
  }

  private Intent action(String action, String cardId) {
    // The card id travels as a path segment of the data URI, and the action name is appended to
    // the app's action prefix.
    return new Intent(app, TaskService.class).setAction("com.google.android.apps.scout.action." + action)
        .setData(Uri.parse("http://cards.example/c/" + cardId + "/"));
  }

  private Intent lastBroadcast() {
    List<Intent> sent = shadowOf(app).getBroadcastIntents();
    // Returns the most recent broadcast; with no broadcast at all, get(-1) throws.
    return sent.get(sent.size() - 1);
  }

  @Test
  public void locationFixNotifiesTheRankedCard() throws Exception {
    Robolectric.buildService(NotificationService.class).create();
    // Updates start only after this idle. A location sent before it would reach no listener.
    idle(); // the location client connects and updates start
    fix(37.7955, -122.3937); // by the clock tower and the oyster bar

    // The location is not handled in place: it queues a TaskService start flagged notify_attempt,
    // which this test then runs by hand.
    Intent attempt = shadowOf(app).getNextStartedService();
    assertTrue(attempt.hasExtra("notify_attempt"));
    assertEquals(37.7955, ScoutPreferences.getLastLocation(app).getLatitude(), 1e-5);
    runTask(attempt);
    assertEquals(1, shadowOf(nm).size());
    // The notification is posted with the card id as tag and 1 as id.
    android.app.Notification n = shadowOf(nm).getNotification("c1", 1);
    assertEquals("The clock tower", shadowOf(n).getContentTitle().toString());
    assertEquals(4, n.actions.length);
    // Posting also records a shown time on the stored card.
    assertTrue(ScoutApplication.from(app).getProviderUtils().getNotification("c1").getShown() > 0);
  }

  @Test
  public void noCandidatesQuietHoursOrSnoozePostNothing() throws Exception {
    // A Location built without coordinates sits at latitude 0 and longitude 0, where the sample
    // data has no cards.
    ScoutPreferences.setLastLocation(app, new Location("gps")); // 0,0: nothing near
    runTask(new Intent(app, TaskService.class).putExtra("notify_attempt", true));
    assertEquals(0, shadowOf(nm).size());

    Robolectric.buildService(NotificationService.class).create();
    idle();
    // From here on, a new location must start no task at all, not even one that would later find
    // nothing to post.
    NotificationHelper.snooze(app, false); // the snooze broadcast stops location updates
    idle();
    fix(37.7955, -122.3937);
    assertNull(shadowOf(app).getNextStartedService());

    // Notifications are resumed first, so the empty result below comes from quiet hours alone and
    // not from the snooze left over from above.
    NotificationHelper.resume(app, true);
    idle();
    // The clock has to be moved before the NIGHT_TIME broadcast, which is handled against the
    // current local hour.
    setLocalHour(23);
    app.sendBroadcast(new Intent("com.google.android.apps.scout.NIGHT_TIME"));
    idle();
    fix(37.7955, -122.3937);
    assertNull(shadowOf(app).getNextStartedService());
  }

  @Test
  public void notifyWithPostsThatCard() throws Exception {
    ScoutPreferences.setLastLocation(app, new Location("gps"));
    // notify_with names the card to post, so c2 appears even though the last location is at 0,0,
    // where nothing is near.
    runTask(new Intent(app, TaskService.class).putExtra("notify_attempt", true)
        .putExtra("notify_with", "c2"));
    assertEquals("Oysters by the bay",
        shadowOf(shadowOf(nm).getNotification("c2", 1)).getContentTitle().toString());
  }

  @Test
  public void actionsSnoozeSaveDismissAndRead() throws Exception {
    runTask(action("SNOOZE", "c1"));
    assertTrue(NotificationHelper.isSnoozed(app));
    // The snooze end time is exactly nextMorningMillis(), so both calls must agree on the same
    // morning.
    assertEquals(NotificationHelper.nextMorningMillis(), ScoutPreferences.getSnoozeEndTime(app));

    runTask(action("SAVE", "c1"));
    assertTrue(ScoutApplication.from(app).getProviderUtils().getNotification("c1").getSaved() > 0);
    // The receiver is told which card changed through the notificationId extra.
    assertEquals("com.google.android.apps.scout.MARKER_CHANGED", lastBroadcast().getAction());
    assertEquals("c1", lastBroadcast().getStringExtra("notificationId"));

    // The card is added to the unread list first, so the empty list afterwards shows that
    // DISMISS_UNREAD removed it.
    ScoutPreferences.addUnreadCard(app, new UnreadCard("c1", "The clock tower"));
    runTask(action("DISMISS_UNREAD", "c1"));
    assertTrue(ScoutPreferences.getUnreadCards(app).isEmpty());

    // runTask reports the speech engine as ready, so the reading can go ahead and finish within
    // the task.
    runTask(action("READ_NOTIFICATION", "c2"));
    List<String> spoken = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList();
    assertEquals(Arrays.asList("Oysters by the bay", "Oysters by the bay: a short text about this spot."),
        spoken); // the title once, then the description
    // The task shuts the engine down when it finishes reading, which also ends runTask's ready
    // loop.
    assertTrue(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).isShutdown());
    assertNull(shadowOf(nm).getNotification(3)); // the ongoing notification is gone again
  }

  @Test
  public void taskKeepsTheWakeLockThatAnotherHolderTook() throws Exception {
    android.os.PowerManager.WakeLock lock = TaskService.getWakeLock(app);
    // The task runs while this outside hold is still in place.
    lock.acquire(); // another intent still at work
    try {
      runTask(action("SNOOZE", "c1"));
      // The lock is still held after the task, so the task did not release a hold it never took.
      assertTrue(lock.isHeld());
    } finally {
      // Released in finally so that a failed assertion does not leave the lock held for the tests
      // after it.
      lock.release();
    }
    // This shows the task added no hold of its own that is still open.
    assertFalse(lock.isHeld());
  }

  @Test
  public void directionsStartNavigationOnThePhone() throws Exception {
    // No watch connected: navigation starts on the phone.
    app.getPackageManager().setComponentEnabledSetting(new ComponentName(app,
        "com.google.android.apps.fieldtrip.wear.ScoutWearableListenerService"),
        PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
    // With the watch listener component disabled, the task sends navigation to the phone instead,
    // as the first activity started.
    runTask(action("DIRECTIONS", "c1"));
    // The destination is a google.navigation URI carrying the card's coordinates.
    assertEquals("google.navigation:q=37.7957,-122.3936",
        shadowOf(app).getNextStartedActivity().getData().toString());
  }

  @Test
  public void readStopBroadcastStopsReading() throws Exception {
    // Creating the service is what registers its READ_STOP receiver.
    TaskService service = Robolectric.buildIntentService(TaskService.class).create().get();
    // A reader is placed on the service directly, so the test can see the broadcast clear it
    // without any speech running first.
    service.speechReader = new app.notify.ReadAloudController(service, new android.os.Handler(Looper.getMainLooper()));
    app.sendBroadcast(new Intent("com.google.android.apps.scout.action.READ_STOP"));
    idle();
    assertNull(service.speechReader);
  }

  @Test
  public void failedSoundDownloadIsFetchedAgain() throws Exception {
    List<Runnable> downloads = new ArrayList<Runnable>();
    // Background tasks are collected in the list instead of running, so the test decides when each
    // download runs.
    ShadowPausedAsyncTask.overrideExecutor(downloads::add);
    List<Integer> results = new ArrayList<Integer>();
    FileCache cache = ScoutApplication.from(app).getDiskCache();
    String url = server.getBaseUrl() + "/sounds/chime.mp3"; // the server has no such file
    // The 5000 passed to each getPath call is the same in both requests.
    cache.getPath(url, (path, result) -> results.add(result), 5000);
    // This first download ends with the server reporting no such file.
    downloads.remove(0).run();
    cache.getPath(url, (path, result) -> results.add(result), 5000);
    // The second request queues a new download, so the failed download was not cached as a result.
    assertEquals(1, downloads.size());
    downloads.remove(0).run();
    // Both attempts report the same result code, one for each callback.
    assertEquals(Arrays.asList(1, 1), results);
  }

  @Test
  @Config(instrumentedPackages = "audio.speech") // the download reads the device's clock
  public void soundDownloadOverThirtySecondsIsFetchedAgain() throws Exception {
    List<Runnable> downloads = new ArrayList<Runnable>();
    ShadowPausedAsyncTask.overrideExecutor(downloads::add);
    List<Integer> results = new ArrayList<Integer>();
    FileCache cache = ScoutApplication.from(app).getDiskCache();
    File sound = new File(app.getFilesDir(), "chime.mp3");
    // A local 100-byte file served through a file URI, so the download itself can succeed.
    Files.write(sound.toPath(), new byte[100]);
    cache.getPath(sound.toURI().toString(), (path, result) -> results.add(result), 60000);
    // This moves the clock that the instrumented cache reads forward by 31 s before the queued
    // download runs.
    SystemClock.sleep(31000); // the download's first bytes come after 31 s
    downloads.remove(0).run();
    cache.getPath(sound.toURI().toString(), (path, result) -> results.add(result), 60000);
    assertEquals(1, downloads.size());
    downloads.remove(0).run();
    // The late first download and the second download report different codes, 2 and then 0. The
    // second request still queued its own download, as the size check above shows.
    assertEquals(Arrays.asList(2, 0), results);
  }

  @Test
  public void headsetButtonReachesTheSpeechListenerWhileListening() throws Exception {
    // A one-element array, because the anonymous callback cannot change a local int.
    final int[] presses = {0};
    ScoHelper scoHelper = new ScoHelper(app);
    scoHelper.setListener(new ScoCallback() {
      @Override
      public void onScoEvent() {
        presses[0]++;
      }
    });
    // One key-down event for the headset hook, delivered the way the system delivers a call-button
    // broadcast.
    Intent press = new Intent(Intent.ACTION_CALL_BUTTON)
        .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
    scoHelper.startListening();
    // The press is sent as an ordered broadcast, like the system's media button broadcast.
    app.sendOrderedBroadcast(press, null);
    shadowOf(Looper.getMainLooper()).idle();
    // After this the second press must not reach the callback, so the count stays at 1.
    scoHelper.stopListening();
    app.sendOrderedBroadcast(press, null);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(1, presses[0]);
  }

  @Test
  public void alarmAfterBootRunsSyncAndPing() throws Exception {
    // After boot the receiver starts NotificationService and schedules a repeating alarm.
    new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
    assertEquals(NotificationService.class.getName(),
        shadowOf(app).getNextStartedService().getComponent().getClassName());
    AlarmManager alarms = (AlarmManager) app.getSystemService(Application.ALARM_SERVICE);
    ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
    // 20 × 3,600,000 ms gives a repeat interval of 72,000,000 ms, which is 20 hours.
    assertEquals(20 * 3600000L, alarm.getIntervalMs());
    assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());

    // A package replaced intent whose data is this app's own package runs the same scheduling
    // again.
    new IntentReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_REPLACED,
        Uri.parse("package:" + app.getPackageName())));
    // Scheduling a second time replaces the alarm instead of adding one.
    assertEquals(1, shadowOf(alarms).getScheduledAlarms().size()); // rescheduled, not doubled
    assertEquals(NotificationService.class.getName(),
        shadowOf(app).getNextStartedService().getComponent().getClassName());

    // Firing the alarm only sends its pending intent. The TaskService start it causes still has to
    // be run by hand.
    shadowOf(alarms).fireAlarm(shadowOf(alarms).peekNextScheduledAlarm());
    idle();
    Intent task = shadowOf(app).getNextStartedService();
    assertTrue(task.getBooleanExtra("ALARM", false));
    runTask(task);
    // The alarm task records a ping time, which starts at 0.
    assertTrue(ScoutPreferences.getPingTime(app) > 0);
  }

  @Test
  public void lowBatterySnoozesAndPowerResumes() throws Exception {
    // The service must be running, because it holds the battery and power receivers.
    Robolectric.buildService(NotificationService.class).create();
    idle();
    app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_LOW));
    idle();
    assertTrue(NotificationHelper.isSnoozed(app));
    assertTrue(ScoutPreferences.isSnoozedLowBattery(app));

    app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
    idle();
    assertFalse(NotificationHelper.isSnoozed(app));
    // A resume announces itself with a NOTIFICATIONS_RESUMED broadcast.
    assertEquals("com.google.android.apps.scout.NOTIFICATIONS_RESUMED", lastBroadcast().getAction());

    // With the override set, a low battery no longer snoozes.
    ScoutPreferences.setSnoozedLowBatteryOverride(app, true); // the user resumed by hand
    app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_LOW));
    idle();
    assertFalse(NotificationHelper.isSnoozed(app));
    // A manual resume keeps the override in place instead of clearing it.
    app.sendBroadcast(new Intent(IntentReceiver.resumeNotificationsAction));
    idle();
    assertTrue(ScoutPreferences.isSnoozedLowBatteryOverride(app));
  }
}
