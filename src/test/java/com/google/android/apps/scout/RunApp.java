/*
 * Boots the application under Robolectric and prepares the simulated device from system
 * properties: account, server base URL, location and an optional first sync. It then launches an
 * activity, with a string extra for every extra.* property, and follows activities that finish
 * right after starting another. doSystemsPart then runs started services, alarms and TTS
 * initialisation until the app goes quiet. Finally it prints the posted notifications and the
 * visible view tree, and renders the decor view into a PNG. Everything runs on the test thread,
 * and the main looper is idled after each step so posted work completes before the next step reads
 * state.
 */
package com.google.android.apps.scout;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.android.apps.scout.util.ScoutPreferences;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowTextToSpeech;

/**
 * Starts the app under Robolectric the way a launcher would and shows its first screen.
 * Not a test (its name matches no Surefire pattern): run it with
 *   mvn -q test -Dtest=RunApp [-Dactivity=fully.qualified.Activity] [-Dserver=http://127.0.0.1:PORT]
 *       [-Daccount=tester@gmail.com] [-Dextra.KEY=VALUE ...] [-Dsync=true] [-Dlocation=LAT,LNG] [-DquietMillis=2000] [-Dscreenshot=target/screen.png]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RunApp {

  /**
   * The method asserts nothing, so it fails only by throwing, for example when the named class
   * cannot be loaded or is not an Activity.
   */
  @Test
  public void run() throws Exception {
    Context app = RuntimeEnvironment.getApplication();
    System.out.println("Application: " + app.getClass().getName());

    // The device: a Google account on it, and the server address set through the app's own
    // preference.
    String accountName = System.getProperty("account", "tester@gmail.com");
    // The account type com.google is used again when -Dsync builds its own Account, so both refer
    // to the same device account.
    shadowOf(AccountManager.get(app)).addAccount(new Account(accountName, "com.google"));
    String server = System.getProperty("server", "");
    // An empty value leaves both URLs as the app's preferences already hold them; when set, the
    // translation URL is the server value with the path /translate_a/t appended.
    if (!server.isEmpty()) {
      ScoutPreferences.setBaseUrl(app, server);
      // The translation setting points at the same server stand-in.
      com.google.android.apps.scout.util.TranslationClient.setTranslateUrl(
          app, server + "/translate_a/t");
    }

    // -Dlocation=LAT,LNG: where the device is, as its GPS and network providers report it.
    String where = System.getProperty("location", "");
    // The value is split at commas: index 0 is the latitude and index 1 the longitude, and
    // anything after a second comma is ignored; a missing comma or a non-number throws before any
    // provider is touched.
    if (!where.isEmpty()) {
      LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
      // Both providers get the same fix, so the app sees the location whichever of the two it
      // asks; each provider is enabled before its location is simulated.
      for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
        Location location = new Location(provider);
        location.setLatitude(Double.parseDouble(where.split(",")[0]));
        location.setLongitude(Double.parseDouble(where.split(",")[1]));
        location.setAccuracy(10);
        // The fix carries the current wall-clock time rather than zero.
        location.setTime(System.currentTimeMillis());
        shadowOf(locationManager).setProviderEnabled(provider, true);
        shadowOf(locationManager).simulateLocation(location);
      }
    }

    // -Dsync=true: the account is the app's chosen one and the app's sync has run, as after the
    // welcome screens (for screens opened on stored cards, e.g. CardActivity -Dextra.ID=c1).
    if (Boolean.getBoolean("sync")) {
      // The account is stored as the app's chosen one before syncing, so the synced data belongs
      // to it; the printed value is performSync's own boolean result.
      Account account = new Account(accountName, "com.google");
      ScoutPreferences.setAccount(app, accountName);
      System.out.println("Sync: " + new app.notify.SyncManager().performSync(app, account,
          com.google.android.apps.scout.util.ScoutRpc.getRpcClient(app, account)));
    }

    Intent intent;
    String name = System.getProperty("activity", "");
    // Without -Dactivity the package's launcher intent is used, as a home screen would use it, and
    // its component gives the class to build.
    if (name.isEmpty()) {
      intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
      name = intent.getComponent().getClassName();
    } else {
      // An explicit class name gives a bare intent with no action or category.
      intent = new Intent().setClassName(app, name);
    }
    // Every property named extra.KEY becomes a string extra KEY; for example -Dextra.ID=c1 puts ID
    // with value c1. Values are always strings, whatever type the activity reads.
    for (Map.Entry<Object, Object> property : System.getProperties().entrySet()) {
      String key = property.getKey().toString();
      if (key.startsWith("extra.")) {
        intent.putExtra(key.substring("extra.".length()), property.getValue().toString());
      }
    }
    // setup() drives create, start, resume and makes the activity visible; the idle afterwards
    // runs tasks posted during those callbacks, which may be where the activity decides to hand
    // over.
    Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent)
        .setup().get();
    shadowOf(Looper.getMainLooper()).idle();
    // An activity that hands over and finishes (a first start goes to Welcome) is followed.
    Intent next;
    // Follows a chain of hand-offs: while the current activity is finishing and recorded a started
    // activity, that intent is built and set up in turn. It stops at the first activity that
    // stays, or at one that finishes without starting anything.
    while (activity.isFinishing() && (next = shadowOf(activity).getNextStartedActivity()) != null) {
      name = next.getComponent().getClassName();
      activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), next)
          .setup().get();
      shadowOf(Looper.getMainLooper()).idle();
    }
    // Services, alarms and TTS callbacks are handled only here, after the launch chain has
    // settled.
    doSystemsPart(activity);
    // The notifications posted are listed; a screen closed during the system's part (the watch's,
    // once the phone has answered) is reported, and the screen it opened is shown instead.
    NotificationManager notificationManager =
        (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    // Titles are read from EXTRA_TITLE; a notification without one prints null.
    for (android.app.Notification posted : shadowOf(notificationManager).getAllNotifications()) {
      System.out.println("Notification: "
          + posted.extras.getCharSequence(android.app.Notification.EXTRA_TITLE));
    }
    // Only one further hand-off is followed here, unlike the loop above, and its intent is taken
    // from the finishing activity.
    if (activity.isFinishing()) {
      System.out.println("Finished " + name);
      if ((next = shadowOf(activity).getNextStartedActivity()) != null) {
        name = next.getComponent().getClassName();
        activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), next)
            .setup().get();
        shadowOf(Looper.getMainLooper()).idle();
      }
    }

    // The decor view is sized by the @Config qualifiers: 360x640 dp at xhdpi, a factor of 2, which
    // is 720x1280 px.
    View root = activity.getWindow().getDecorView();
    System.out.println("Started " + name + " (" + root.getWidth() + "x" + root.getHeight() + " px)");
    print(root, "");

    // The path is relative to the working directory unless given absolute; missing parent
    // directories are created before the file is opened.
    File png = new File(System.getProperty("screenshot", "target/screen.png"));
    // Native graphics mode lets draw() put real pixels into the ARGB_8888 bitmap; a zero width or
    // height would make createBitmap throw.
    Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
    root.draw(new Canvas(bitmap));
    png.getAbsoluteFile().getParentFile().mkdirs();
    try (FileOutputStream out = new FileOutputStream(png)) {
      // The quality argument of 100 has no effect on PNG, which is lossless.
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("Screenshot: " + png.getAbsolutePath());
  }

  /**
   * The system's part, which Robolectric leaves undone: running the services the app starts,
   * delivering due alarms, reporting the TTS engine ready. Each is added here, followed by an idle
   * of the main looper.
   */
  private static void doSystemsPart(Activity activity) throws Exception {
    // The first idle drains what the launch left queued before services and alarms are examined.
    shadowOf(Looper.getMainLooper()).idle();
    Application app = activity.getApplication();
    AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    // Controllers are kept per service class name, so a second start of the same service reuses
    // the created instance and only delivers another start command.
    Map<String, ServiceController<?>> services = new HashMap<String, ServiceController<?>>();
    // Identity sets count each TTS engine or alarm operation by object, not by equals, so each is
    // reported ready, or fired, at most once.
    Set<TextToSpeech> ready = Collections.newSetFromMap(new IdentityHashMap<TextToSpeech, Boolean>());
    Set<Object> due = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
    // Runs the services the app starts and reports each TTS engine ready, until nothing has
    // happened for -DquietMillis (default two seconds; at most -DsystemMillis, default 20 s).
    // With -Dalarms=true each alarm the app sets comes due once, as if its time had come.
    long quietSince = System.currentTimeMillis();
    // There are two limits. end caps the whole phase at systemMillis, and quietSince is reset
    // whenever something happens, so the loop ends after quietMillis without activity. For
    // example, with the defaults a service started at 1.5 s keeps the loop running until at least
    // 3.5 s.
    long end = quietSince + Long.getLong("systemMillis", 20000L);
    int startId = 0;
    long quietMillis = Long.getLong("quietMillis", 2000L);
    while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < quietMillis) {
      // Advances the looper clock by 20 ms, running delayed messages that fall due, before looking
      // for new work.
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); // time passes
      // The scheduled alarms are copied before iterating, because firing one may let the app set
      // or cancel alarms and change the shadow's list.
      for (ShadowAlarmManager.ScheduledAlarm alarm
          : new ArrayList<ShadowAlarmManager.ScheduledAlarm>(shadowOf(alarmManager).getScheduledAlarms())) {
        // The alarms flag is checked per alarm; due.add is false for an operation already fired,
        // so an alarm set again with the same PendingIntent object fires only once.
        if (Boolean.getBoolean("alarms") && due.add(alarm.operation)) {
          System.out.println("Alarm due: " + shadowOf(alarm.operation).getSavedIntent());
          shadowOf(alarmManager).fireAlarm(alarm);
          quietSince = System.currentTimeMillis();
        }
      }
      // At most one service start or one TTS engine is handled per pass; a service start wins, and
      // the same TTS instance is looked at again on the next pass.
      Intent started = shadowOf(app).getNextStartedService();
      TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
      if (started != null) {
        String cls = started.getComponent().getClassName();
        System.out.println("Service started: " + started);
        ServiceController<?> controller = services.get(cls);
        if (controller == null) {
          // create() runs the service's onCreate once, with the first start's intent.
          controller = Robolectric.buildService(Class.forName(cls).asSubclass(Service.class), started)
              .create();
          services.put(cls, controller);
        } else {
          // Later starts put the new intent on the existing controller before startCommand
          // delivers it.
          controller.withIntent(started);
        }
        // Flags are 0, and startId rises from 1 across all services.
        controller.startCommand(0, ++startId);
        quietSince = System.currentTimeMillis();
      } else if (tts != null && ready.add(tts)) {
        System.out.println("TTS engine ready.");
        // The app's own init listener is called with SUCCESS, as an engine does once it is ready.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        quietSince = System.currentTimeMillis();
      } else {
        // With nothing to do, 20 ms of real time passes so background threads can post work, while
        // the quiet timer keeps running.
        Thread.sleep(20);
      }
    }
    // A last idle runs anything the final step posted.
    shadowOf(Looper.getMainLooper()).idle();
  }

  /**
   * Prints depth first, two more spaces of indent per level; a hidden or off-screen view is
   * skipped together with its whole subtree.
   */
  private static void print(View v, String indent) {
    // Under Robolectric a WebView lays out at zero size; it is listed when its parent is shown.
    boolean onScreen = v.getGlobalVisibleRect(new Rect())
        || (v instanceof WebView && v.getWidth() == 0);
    // isShown is false unless this view and every ancestor are visible and attached.
    if (!v.isShown() || !onScreen) {
      return; // hidden, or off screen (like the next ViewPager page)
    }
    // TextView subclasses such as buttons print their text in quotes; a WebView prints its last
    // loaded URL in angle brackets instead.
    String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
    if (v instanceof WebView) {
      text = " <" + shadowOf((WebView) v).getLastLoadedUrl() + ">";
    }
    // Only positive ids are named, which leaves out NO_ID (-1).
    String id = v.getId() > 0 ? " #" + idName(v) : "";
    System.out.println(indent + v.getClass().getSimpleName() + id + text);
    if (v instanceof ViewGroup) {
      ViewGroup g = (ViewGroup) v;
      for (int i = 0; i < g.getChildCount(); i++) {
        print(g.getChildAt(i), indent + "  ");
      }
    }
  }

  /**
   * Resolves the id to its resource entry name, such as web_view. An id with no resource behind it
   * makes the lookup throw a RuntimeException, and the id is then printed in hex, so 255 shows as
   * ff.
   */
  private static String idName(View v) {
    try {
      return v.getResources().getResourceEntryName(v.getId());
    } catch (RuntimeException e) {
      return Integer.toHexString(v.getId());
    }
  }
}
