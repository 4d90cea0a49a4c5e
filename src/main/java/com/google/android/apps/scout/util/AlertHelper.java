/*
 * Static helpers over the system vibrator, the notification manager and the app's shared sound
 * player. startAlert and startSecondaryAlert begin sound and vibration, and stopAlert and
 * cancelAlert end them. showNotification posts the card under ALERT_NOTIFICATION_ID, the id
 * cancelAlert removes, so a newer alert replaces the older one.
 */
package com.google.android.apps.scout.util;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;

import com.google.android.apps.scout.content.Notification;
import com.nianticproject.scout.R;

/**
 * Sound, vibration and status-bar notification of a full-screen card alert.
 */
public final class AlertHelper {

  /**
   * One fixed id, so each alert notification replaces the last and cancelAlert always targets it.
   */
  static final int ALERT_NOTIFICATION_ID = 4;

  /**
   * Alternating off and on times in ms: no delay, 200 on, 100 off, 200 on.
   */
  private static final long[] ALERT_PATTERN = {0, 200, 100, 200};
  /** Repeats from index 1 until the alert is stopped. */
  private static final long[] SECONDARY_PATTERN = {0, 500, 1500};

  private AlertHelper() {}

  /**
   * Plays the ringtone of the settings, and vibrates if the settings say so.
   */
  public static void startAlert(Context context) {
    int ringtone = ScoutPreferences.getRingtoneType(context);
    // An index outside the sound table plays nothing; vibration still follows its own setting.
    if (ringtone >= 0 && ringtone < NotificationHelper.SOUND_RESOURCE_IDS.length) {
      // The sound is addressed as an android.resource URI made from the package name and the
      // resource id.
      AppUtils.playSoundUri(context, Uri.parse("android.resource://" + context.getPackageName()
          + "/" + NotificationHelper.SOUND_RESOURCE_IDS[ringtone]), true);
    }
    if (ScoutPreferences.isVibrate(context)) {
      // Repeat index -1 plays the pattern once.
      vibrator(context).vibrate(ALERT_PATTERN, -1);
    }
  }

  /**
   * Keeps vibrating until the user touches the alert.
   */
  public static void startSecondaryAlert(Context context) {
    // Repeat index 1 skips the zero delay on each loop: 500 ms on, 1500 ms off, until cancel.
    vibrator(context).vibrate(SECONDARY_PATTERN, 1);
  }

  /**
   * Stops the sound and the vibration.
   */
  public static void stopAlert(Context context) {
    // Stops the shared player whatever it is playing; cancel ends either vibration pattern.
    AppUtils.sharedPlayer.stop();
    vibrator(context).cancel();
  }

  /**
   * Stops the alert and, when asked, removes its status-bar notification too.
   */
  public static void cancelAlert(Context context, boolean cancelNotification) {
    stopAlert(context);
    if (cancelNotification) {
      manager(context).cancel(ALERT_NOTIFICATION_ID);
    }
  }

  /**
   * Shows the card in the status bar, silently (the one caller passes alert false); tapping it
   * starts the given intent.
   */
  public static void showNotification(Context context, Intent intent, Notification card,
      boolean alert) {
    // With request code 0 and FLAG_UPDATE_CURRENT, intents that differ only in extras reuse one
    // PendingIntent, whose extras the newest intent replaces.
    NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
        .setSmallIcon(R.drawable.icon_recommended)
        .setContentTitle(card.getTitle())
        .setTicker(card.getTitle())
        .setAutoCancel(true)
        .setContentIntent(PendingIntent.getActivity(context, 0, intent,
            PendingIntent.FLAG_UPDATE_CURRENT));
    manager(context).notify(ALERT_NOTIFICATION_ID, builder.build());
  }

  private static Vibrator vibrator(Context context) {
    return (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
  }

  private static NotificationManager manager(Context context) {
    return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
  }
}
