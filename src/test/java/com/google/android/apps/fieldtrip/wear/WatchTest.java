/*
 * Robolectric tests of the watch screens and the phone code behind them. Each test sets the
 * account, server url or last known location, starts an activity or controller, then runs the main
 * looper and checks started activities, broadcasts and posted notifications. Background work is
 * waited for by polling for a broadcast between short sleeps, while timeouts are checked by
 * advancing the looper clock instead of waiting.
 */
package com.google.android.apps.fieldtrip.wear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import app.notify.NavigationStarter;
import app.notify.ReadAloudController;

import com.google.android.apps.scout.ScoutApplication;
import com.google.android.apps.scout.content.Notification;
import com.google.android.apps.scout.util.ScoutPreferences;
import com.nianticproject.scout.R;

import java.io.File;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import server.ScoutServer;

/** The watch app and the phone's side of it, talking over the wearable stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WatchTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Every test has this account on the device; setAccount selects it where a test needs one.
        shadowOf(AccountManager.get(app)).addAccount(new Account("tester@gmail.com", "com.google"));
    }

    private Intent nextStarted() {
        // Idling runs posted main-thread work, which may start the activity; the result is null
        // when nothing was started since the last call.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    /** The title of the error screen the watch opened next. */
    private String nextErrorTitle() {
        Intent next = nextStarted();
        assertEquals(ErrorActivity.class.getName(), next.getComponent().getClassName());
        // setup runs the activity to resumed, so its views exist before the title is read.
        ErrorActivity error = Robolectric.buildActivity(ErrorActivity.class, next).setup().get();
        return ((TextView) error.findViewById(R.id.title_text)).getText().toString();
    }

    private boolean broadcastSent(String action) {
        // Searches every broadcast sent since the test began, so a match can come from any earlier
        // step.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }

    private static void sleep() {
        try {
            // Short pauses let background threads progress between looper idles; 300 rounds give
            // them at least six seconds.
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    private void addCard() throws Exception {
        // The id and coordinates come back in the directions test's navigation uri.
        ScoutApplication.from(app).getProviderUtils().upsertNotification(new Notification(new JSONObject(
                "{id: 'c-coit', title: 'Coit Tower', latitude: 37.8024, longitude: -122.4058}")));
    }

    @Test
    public void exploringPostsTheNearestCardsAndFinishesTheWatchScreen() throws Exception {
        // A local server loaded with sample data answers the card query.
        ScoutServer server = ScoutServer.fromFile(new File("stubs/server/sample-data.json")).start(0);
        try {
            ScoutPreferences.setAccount(app, "tester@gmail.com");
            ScoutPreferences.setBaseUrl(app, server.getBaseUrl());
            Location here = new Location(LocationManager.GPS_PROVIDER);
            here.setLatitude(37.7955);
            here.setLongitude(-122.3937);
            here.setTime(System.currentTimeMillis());
            shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                    .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

            MainActivity watch = Robolectric.buildActivity(MainActivity.class).setup().get();
            String finished = "com.google.android.apps.fieldtrip.wear.FINISHED_EXPLORING";
            // Polls until the watch reports that exploring finished or 300 rounds pass; the
            // assertions below fail if it never does.
            for (int i = 0; i < 300 && !broadcastSent(finished); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                sleep();
            }
            NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            int posted = shadowOf(manager).getAllNotifications().size();
            // Between one and five notifications must be posted.
            assertTrue("posted " + posted, posted > 0 && posted <= 5);
            assertFalse(watch.isFinishing());
            // The watch screen stays open until three seconds of looper time pass, then finishes
            // without opening an error screen.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            assertTrue(watch.isFinishing());
            assertNull(nextStarted());
        } finally {
            server.stop();
        }
    }

    @Test
    public void exploringWithoutLocationShowsTheNoLocationError() {
        ScoutPreferences.setAccount(app, "tester@gmail.com");
        // With no last known fix set, the no-location error screen opens during setup.
        MainActivity watch = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(app.getString(R.string.message_no_location), nextErrorTitle());
        assertTrue(watch.isFinishing());
    }

    @Test
    public void aFailedCardQueryShowsTheErrorScreen() {
        ScoutPreferences.setAccount(app, "tester@gmail.com");
        // Nothing answers the query at this local address, so ERROR_EXPLORING is awaited.
        ScoutPreferences.setBaseUrl(app, "http://127.0.0.1:1");
        Location here = new Location(LocationManager.GPS_PROVIDER);
        // Only the time is set, so the fix lies at latitude and longitude 0.
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        Robolectric.buildActivity(MainActivity.class).setup();
        for (int i = 0; i < 300 && !broadcastSent("com.google.android.apps.fieldtrip.wear.ERROR_EXPLORING"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep();
        }
        assertEquals(app.getString(R.string.message_error), nextErrorTitle());
    }

    @Test
    public void withoutAPhoneTheWatchShowsTheConnectionLostErrorAtOnce() {
        // With the phone-side wearable listener disabled the error appears without waiting for a
        // timeout.
        app.getPackageManager().setComponentEnabledSetting(new ComponentName(app,
                com.google.android.apps.scout.services.ScoutWearableListenerService.class),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
        MainActivity watch = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(app.getString(R.string.message_connectionlost), nextErrorTitle());
        assertTrue(watch.isFinishing());
    }

    @Test
    public void noReplyShowsTheConnectionLostErrorAfterTheTimeout() {
        // No account selected: the phone answers nothing.
        MainActivity watch = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Nineteen seconds of looper time open nothing and one more brings the connection-lost
        // error, so the timeout lies between those two marks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(19));
        assertNull(shadowOf(app).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(app.getString(R.string.message_connectionlost), nextErrorTitle());
        assertTrue(watch.isFinishing());
    }

    @Test
    public void readingAloudOpensTheSpeechScreenWhoseStopButtonStopsThePhone() {
        // Creating the controller alone starts the speech screen.
        new ReadAloudController(app, new Handler(Looper.getMainLooper()));
        Intent speech = nextStarted();
        assertEquals(SpeechActivity.class.getName(), speech.getComponent().getClassName());

        ActivityController<SpeechActivity> controller = Robolectric.buildActivity(SpeechActivity.class, speech).setup();
        controller.get().findViewById(R.id.stop_speech_button).performClick();
        Intent confirmation = nextStarted();
        // Stop opens a confirmation screen with the stop message and finishes the speech screen.
        assertEquals(app.getString(R.string.stop_speech_message), confirmation.getStringExtra("message"));
        assertTrue(controller.get().isFinishing());
        // The activity is torn down and the looper idled before READ_STOP is looked for.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(broadcastSent("com.google.android.apps.scout.action.READ_STOP"));
    }

    @Test
    public void directionsGoToTheWatchWhenItIsConnected() throws Exception {
        addCard();
        // The starter is waited on first, so the navigation intent must be the next one started.
        new NavigationStarter(app, "c-coit").awaitReady();
        Intent navigation = nextStarted();
        assertEquals("google.navigation:///?q=37.8024,-122.4058&mode=w", navigation.getDataString());
    }
}
