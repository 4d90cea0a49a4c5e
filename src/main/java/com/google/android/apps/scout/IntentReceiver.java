/*
 * A broadcast receiver that handles three actions. The custom resume action resumes notifications
 * and sets the low-battery snooze override. Power connection clears that override and resumes
 * notifications only if they were snoozed for low battery. Replacement of this app's own package
 * reschedules the boot alarm, starts NotificationService and takes TaskService's wake lock.
 */
package com.google.android.apps.scout;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.apps.scout.services.BootReceiver;
import com.google.android.apps.scout.services.NotificationService;
import com.google.android.apps.scout.services.TaskService;
import com.google.android.apps.scout.util.NotificationHelper;
import com.google.android.apps.scout.util.ScoutPreferences;

/**
 * Receives broadcasted intents for resuming notifications, power and package updates.
 */
public class IntentReceiver extends BroadcastReceiver {
  /**
   * Action string matched in onReceive; it is public static and not final, so other code can
   * reassign it.
   */
  public static String resumeNotificationsAction = "com.google.android.apps.scout.RESUME_NOTIFICATIONS";

  @Override
  public void onReceive(Context context, Intent intent) {
    if (intent.getAction().equals(resumeNotificationsAction)) {
      // A user-requested resume also sets the override, which is the opposite of the
      // power-connected branch below.
      NotificationHelper.resume(context, true);
      ScoutPreferences.setSnoozedLowBatteryOverride(context, true);
    } else if (intent.getAction().equals(Intent.ACTION_POWER_CONNECTED)) {
      // On power connects, clear the override and resume notifications if
      // they were snoozed due to low battery.
      DebugLog.debug("Power connected.");
      ScoutPreferences.setSnoozedLowBatteryOverride(context, false);
      // Notifications are resumed on power only when they were snoozed for low battery; other
      // snoozes stay in place.
      if (ScoutPreferences.isSnoozedLowBattery(context)) {
        DebugLog.debug("Resuming notifications.");
        NotificationHelper.resume(context, false);
      }
    } else if (intent.getAction().equals(Intent.ACTION_PACKAGE_REPLACED)
        && intent.getData().getSchemeSpecificPart().equals(context.getPackageName())) {
      // Start the notification and task services if the application is updated.
      DebugLog.debug("Received package update action. Starting services...");
      BootReceiver.scheduleNextAlarm(context);
      context.startService(new Intent(context, NotificationService.class));
      TaskService.getWakeLock(context);
    }
  }
}
