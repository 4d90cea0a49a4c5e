/*
 * Exercises NotificationHelper through Robolectric's shadow NotificationManager and its broadcast
 * log. It covers the next 7 and 22 o'clock times, snoozing until morning and then resuming, and
 * posting and cancelling a card notification. Every test uses the same application and
 * notification manager fields and reads posted notifications, pending intents and broadcasts back
 * through shadowOf. The snooze test checks state left by its own earlier calls, so its steps must
 * stay in order.
 */
package com.google.android.apps.scout.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.google.android.apps.scout.content.Notification;
import com.nianticproject.scout.R;

import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Quiet-hours times, snooze and resume, and the card notification with its actions. */
@RunWith(RobolectricTestRunner.class)
public class NotificationHelperTest {
  private final Application app = RuntimeEnvironment.getApplication();
  private final NotificationManager nm =
      (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);

  /**
   * Reads the hour in the default time zone, so the checks compare local clock hours.
   */
  private static int hourOf(long millis) {
    Calendar c = Calendar.getInstance();
    c.setTimeInMillis(millis);
    return c.get(Calendar.HOUR_OF_DAY);
  }

  @Test
  public void quietHoursTimesAreTheNextSevenAndTwentyTwo() {
    long now = System.currentTimeMillis();
    long morning = NotificationHelper.nextMorningMillis();
    long evening = NotificationHelper.nextEveningMillis();
    assertEquals(7, hourOf(morning));
    assertEquals(22, hourOf(evening));
    // Both times must be strictly after now and at most a day later, that is, the next occurrence
    // and not one already past. This is what makes the check below hold: at 23:30 the next 7:00 is
    // 7.5 hours away and the next 22:00 is 22.5 hours away, so morning < evening exactly when the
    // clock is inside quiet hours.
    assertTrue(morning > now && morning <= now + 24 * 3600000L);
    assertTrue(evening > now && evening <= now + 24 * 3600000L);
    // Quiet hours run from the evening time to the morning time.
    assertEquals(AppUtils.isQuietHours(), morning < evening);
  }

  @Test
  public void snoozeUntilMorningThenResume() {
    // Snoozing with true is expected to do three things: set the end time to the next morning,
    // broadcast NOTIFICATIONS_SNOOZED, and post a notice whose first action resumes.
    NotificationHelper.snooze(app, true);
    assertTrue(NotificationHelper.isSnoozed(app));
    assertEquals(NotificationHelper.nextMorningMillis(), ScoutPreferences.getSnoozeEndTime(app));
    // getBroadcastIntents keeps every broadcast the app has sent during the test, so the newest
    // one is the one to check.
    List<Intent> sent = shadowOf(app).getBroadcastIntents();
    assertEquals("com.google.android.apps.scout.NOTIFICATIONS_SNOOZED", sent.get(sent.size() - 1).getAction());
    android.app.Notification notice = shadowOf(nm).getNotification(NotificationHelper.SNOOZED_NOTIFICATION_ID);
    assertEquals("Resume", notice.actions[0].title.toString());
    // The Resume button's PendingIntent must wrap the RESUME_NOTIFICATIONS action; the shadow
    // keeps the saved Intent so it can be read back.
    assertEquals("com.google.android.apps.scout.RESUME_NOTIFICATIONS",
        shadowOf(notice.actions[0].actionIntent).getSavedIntent().getAction());

    // The low-battery flag is set first so the test can show that resume clears it along with the
    // snooze state.
    ScoutPreferences.setSnoozedLowBattery(app, true);
    NotificationHelper.resume(app, true);
    assertFalse(NotificationHelper.isSnoozed(app));
    assertFalse(ScoutPreferences.isSnoozedLowBattery(app));
    assertNull(shadowOf(nm).getNotification(NotificationHelper.SNOOZED_NOTIFICATION_ID));
    sent = shadowOf(app).getBroadcastIntents();
    assertEquals("com.google.android.apps.scout.NOTIFICATIONS_RESUMED", sent.get(sent.size() - 1).getAction());
  }

  @Test
  public void cardNotificationCarriesActionsAndSettings() throws Exception {
    // These preference values are expected to give the bundled notify_ding sound and no vibration
    // pattern, as checked below.
    PreferenceManager.getDefaultSharedPreferences(app).edit()
        .putString("ringtone", "1").putBoolean("vibrate", false).commit();
    // org.json reads the unquoted keys and single-quoted strings leniently. The markup in the
    // description must be gone from the content text.
    Notification card = new Notification(new JSONObject(
        "{id:'c1', title:'Old mill', description:'<b>Built</b> in 1820.', feed:'f', latitude:37.0, longitude:-122.0}"));
    // The device is 0.001 degrees north of the card, about 111 m (0.001 × about 111,195 m per
    // degree), which is where '111 m away' comes from.
    android.location.Location here = new android.location.Location("gps");
    here.setLatitude(37.001);
    here.setLongitude(-122.0);

    NotificationHelper.showNotification(app, card, new Handler(Looper.getMainLooper()), true, false,
        here, 1000L, true);
    assertTrue(shadowOf(nm).getAllNotifications().isEmpty()); // posted through the handler
    // Running the queued main-looper tasks is what posts the notification; without idle() the
    // lookup below would find nothing.
    shadowOf(Looper.getMainLooper()).idle();

    // The notification is tagged with the card id under CARD_NOTIFICATION_ID, so each card has its
    // own slot and can be cancelled by its id.
    android.app.Notification n = shadowOf(nm).getNotification("c1", NotificationHelper.CARD_NOTIFICATION_ID);
    assertEquals("Old mill", shadowOf(n).getContentTitle().toString());
    assertEquals("c1", shadowOf(n.contentIntent).getSavedIntent().getStringExtra("cardId"));
    // The content text is the rounded distance, a middle dot, then the description with its tags
    // stripped.
    assertEquals("111 m away · Built in 1820.", shadowOf(n).getContentText().toString());
    assertEquals(Uri.parse("android.resource://" + app.getPackageName() + "/" + R.raw.notify_ding), n.sound);
    assertNull(n.vibrate);
    String[] actions = new String[n.actions.length];
    // Every action intent carries the card id as the second path segment of its data URI. The part
    // of its action after the shared prefix names the button, in display order.
    for (int i = 0; i < actions.length; i++) {
      Intent intent = shadowOf(n.actions[i].actionIntent).getSavedIntent();
      assertEquals("c1", intent.getData().getPathSegments().get(1));
      actions[i] = intent.getAction().substring("com.google.android.apps.scout.action.".length());
    }
    assertArrayEquals(new String[] {"SNOOZE", "DIRECTIONS", "SAVE", "READ_NOTIFICATION"}, actions);
    // Swiping the notification away is expected to fire DISMISS_UNREAD.
    assertEquals("com.google.android.apps.scout.action.DISMISS_UNREAD",
        shadowOf(n.deleteIntent).getSavedIntent().getAction());

    // Cancelling by card id must leave no notification posted.
    NotificationHelper.cancelNotification(app, "c1");
    assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
  }
}
