/*
 * Schedules and cancels the inexact repeating wake-up alarm that broadcasts to AlarmReceiver.
 * Every broadcast this receiver gets reschedules the alarm. On boot completion it also starts
 * NotificationService. The alarm's PendingIntent is built the same way each time, so cancel and
 * reschedule refer to the same alarm.
 */
package com.google.android.apps.scout.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.google.android.apps.scout.DebugLog;

import java.util.Random;

public class BootReceiver extends BroadcastReceiver {
    private static final Random random = new Random();

    public static void cancelAlarm(final Context context) {
        DebugLog.debug("Clearing alarm.");
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = createAlarmIntent(context);
        alarmManager.cancel(pendingIntent);
    }

    private static void scheduleAlarm(final Context context, long period, long delay) {
        DebugLog.debug("Setting alarm with interval " + period + "ms.");
        final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        final PendingIntent pendingIntent = createAlarmIntent(context);
        // Cancelling first removes any alarm already set for this intent before the new schedule
        // is set.
        alarmManager.cancel(pendingIntent);
        alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + delay, period, pendingIntent);
    }

    public static void scheduleNextAlarm(final Context context) {
        // Repeat every 20 hours, first firing after a random delay of one or two hours
        long base = AlarmManager.INTERVAL_HOUR * 20;
        // Math.round on a value in [1, 2) gives 1 below 1.5 and 2 from 1.5 up. For example,
        // nextDouble 0.3 gives one hour and 0.7 gives two hours.
        long randomOffset = AlarmManager.INTERVAL_HOUR * Math.round(1 + random.nextDouble());
        BootReceiver.scheduleAlarm(context, base, randomOffset);
    }

    private static PendingIntent createAlarmIntent(final Context context) {
        final Intent intent = new Intent(context, AlarmReceiver.class);
        intent.putExtra("ALARM", true);
        // The same target class, extra and request code 0 give an equal PendingIntent on every
        // call. That is how cancelAlarm matches the alarm that scheduleAlarm set.
        return PendingIntent.getBroadcast(context, 0, intent, 0);
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        DebugLog.debug("BootReceiver.onReceive");
        scheduleNextAlarm(context);

        // Any other action only reschedules the alarm, and NotificationService is started only on
        // boot completion.
        if(intent.getAction().equalsIgnoreCase(Intent.ACTION_BOOT_COMPLETED)) {
            context.startService(new Intent(context, NotificationService.class));
        }
    }
}
