/*
 * Listens for app and battery broadcasts on behalf of NotificationService. Each recognized action
 * is logged, and a low-battery broadcast also calls snoozeIfBatteryLow. Then, for every intent
 * whatever its action, the receiver asks the service to resume notifications if due and to refresh
 * location updates. Any exception from these steps goes to the service's handleError instead of
 * escaping onReceive.
 */
package com.google.android.apps.scout.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.apps.scout.DebugLog;
import com.google.android.apps.scout.util.ScoutPreferences;

final class NotificationReceiver extends BroadcastReceiver {
  final NotificationService service;

  NotificationReceiver(NotificationService service) {
    this.service = service;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    try {
      // The checks are separate ifs rather than else-ifs, so matching one action does not stop the
      // rest from being tested; a null action throws here and is passed to handleError.
      if (intent.getAction().equals("com.google.android.apps.scout.MODE_CHANGED")) {
        // String.valueOf turns the stored mode into text for the log message, whatever its type.
        String modeName = String.valueOf(ScoutPreferences.getNotificationMode(context));
        DebugLog.debugWithTag("notification",
                "Mode changed to " + modeName);
      }
      if (intent.getAction().equals("com.google.android.apps.scout.KNOBS_CHANGED")) {
        DebugLog.debugWithTag("notification", "Knobs changed");
      }
      if (intent.getAction().equals("com.google.android.apps.scout.SYNC_SUCCEEDED")) {
        DebugLog.debugWithTag("notification", "Sync succeeded");
      }
      if (intent.getAction().equals(Intent.ACTION_BATTERY_LOW)) {
        DebugLog.debugWithTag("notification", "Battery low");

        service.snoozeIfBatteryLow();
      }
      if (intent.getAction().equals(Intent.ACTION_BATTERY_OKAY)) {
        DebugLog.debugWithTag("notification", "Battery ok");
      }
      if (intent.getAction().equals("com.google.android.apps.scout.NOTIFICATIONS_RESUMED")) {
        DebugLog.debugWithTag("notification", "Notifications resumed");
      }
      if (intent.getAction().equals("com.google.android.apps.scout.NOTIFICATIONS_SNOOZED")) {
        DebugLog.debugWithTag("notification", "Notifications snoozed");
      }
      if (intent.getAction().equals("com.google.android.apps.scout.NIGHT_TIME")) {
        DebugLog.debugWithTag("notification", "Night time triggered");
      }
      if (intent.getAction().equals("com.google.android.apps.scout.DAY_TIME")) {
        DebugLog.debugWithTag("notification", "Day time triggered");
      }
      if (intent.getAction().equals("com.google.android.apps.scout.ACCOUNT_RESET")) {
        DebugLog.debugWithTag("notification", "Account is reset");
      }
      if (intent.getAction().equals("com.google.android.apps.scout.LOCATION_REPORTING_CHANGED_INTENT")) {
        DebugLog.debugWithTag("notification", "Location reporting changed");
      }
      // Reached for every action, including unrecognized ones, so each broadcast this receiver
      // gets leads to both service calls.
      service.resumeNotificationsIfDue();
      service.refreshLocationUpdates();
    } catch (Exception e) {
      service.handleError(e);
    }
  }

}
