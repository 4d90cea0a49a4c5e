/*
 * A background service that keeps location updates running while notifications should be active
 * and turns each location it receives into a notification attempt. On creation it registers
 * NotificationReceiver for mode, knob, sync, battery, snooze, day/night, account and
 * location-reporting broadcasts. It also creates the location client and sets daily morning and
 * evening alarms. refreshLocationUpdates decides whether to start, restart or stop updates, using
 * canEnableLocationUpdates and a request built from the mode and knobs. The connected flag set by
 * the client callbacks, and locationUpdatesActive, carry the state between these calls.
 */
package com.google.android.apps.scout.services;

import android.accounts.Account;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;
import android.text.format.DateUtils;

import com.google.android.apps.scout.ScoutApplication;
import com.google.android.apps.scout.DebugLog;
import com.google.android.apps.scout.ExploreMode;
import com.google.android.apps.scout.util.AppUtils;
import com.google.android.apps.scout.util.NotificationHelper;
import com.google.android.apps.scout.util.ScoutPreferences;
import com.google.android.gms.location.LocationRequest;

import analytics.ConfigDefaults;

import org.json.JSONObject;

public class NotificationService extends Service implements com.google.android.gms.common.c_2,
        com.google.android.gms.common.d_2,
        com.google.android.gms.location.e_2 {

    /**
     * Created in onCreate with this service passed for all three constructor arguments.
     */
    private com.google.android.gms.location.d_2 locationClient;
    /**
     * The request currently in effect. It is set only by startLocationUpdates, and
     * refreshLocationUpdates compares a freshly built request against it.
     */
    private LocationRequest locationRequest;
    /**
     * True from startLocationUpdates until stopLocationUpdates. stopLocationUpdates does nothing
     * while it is false, so repeated stops have no effect.
     */
    private boolean locationUpdatesActive = false;
    /**
     * Set true by a(Bundle) and false by b() and a(a_2). canEnableLocationUpdates refuses to start
     * updates while it is false.
     */
    private boolean connected = false;

    /**
     * Created with the field, so the same instance is registered in onCreate and unregistered in
     * onDestroy.
     */
    private BroadcastReceiver stateReceiver = new NotificationReceiver(this);

    /**
     * Any value matching none of the three constants maps to PRIORITY_UNKNOWN. Here it is used
     * only to build the log line in startLocationUpdates.
     */
    public static String priorityName(int value) {
        if (value == LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY)
            return "PRIORITY_BALANCED_POWER_ACCURACY";
        if (value == LocationRequest.PRIORITY_HIGH_ACCURACY)
            return "PRIORITY_HIGH_ACCURACY";
        if (value == LocationRequest.PRIORITY_NO_POWER)
            return "PRIORITY_NO_POWER";
        return "PRIORITY_UNKNOWN";
    }

    /**
     * The request is stored before the client call so the next refresh can compare against it. The
     * values read from the request only feed the log line.
     */
    private void startLocationUpdates(LocationRequest request) {
        this.locationRequest = request;
        long interval = locationRequest.c();
        long fastestInterval = locationRequest.d();
        float displacement = locationRequest.g();
        String priority = priorityName(locationRequest.b());

        DebugLog.debugWithTag("notification", "starting location updates" +
                         " (interval:" + interval +
                         ", fastest:" + fastestInterval +
                         ", displacement:" + displacement +
                         ", priority:" + priority + ")");
        // The flag is set after the client call, so if that call throws, the flag stays false.
        locationClient.a(locationRequest, this);
        locationUpdatesActive = true;
    }

    /**
     * If this is a debuggable build, re-throw the exception,
     * Otherwise just log the event and move on.
     *
     * @param exception the error that occured
     */
    void handleError(Exception exception) {
        if(AppUtils.isDebuggableBuild(this)) {
            throw new RuntimeException(exception);
        } else {
            DebugLog.errorWithTagAndThrowable("notification", "Caught an exception.", exception);
            AppUtils.trackException(this, exception);
        }
    }

    /**
     * Compares six getter values one by one. Any difference counts as a new request, which makes
     * refreshLocationUpdates stop and restart updates.
     */
    private boolean isSameRequest(LocationRequest lhs, LocationRequest rhs) {
        return (lhs.g() == rhs.g() &&
                lhs.d() == rhs.d() &&
                lhs.e() == rhs.e() &&
                lhs.c() == rhs.c() &&
                lhs.b() == rhs.b() &&
                lhs.f() == rhs.f());
    }

    final void refreshLocationUpdates() {
        // The request is built even when updates will end up stopped. A null request, which comes
        // from any mode other than EXPLORE, NORMAL or PROMPT, also leads to stopping.
        LocationRequest request = buildLocationRequest();
        if(canEnableLocationUpdates() && request != null) {
            if(locationUpdatesActive) {
                // Identical settings leave the running request alone, which avoids a stop and
                // restart on every refresh where nothing changed.
                if(!isSameRequest(locationRequest, request)) {
                    // Update location updates to use the new settings.
                    stopLocationUpdates();
                    startLocationUpdates(request);
                }
            } else {
                startLocationUpdates(request);
            }
        } else {
            // stopLocationUpdates checks locationUpdatesActive itself, so this does nothing when
            // no updates are running.
            stopLocationUpdates();
        }
    }

    private LocationRequest buildLocationRequest() {
        // Settings come from the knobs store's properties object, falling back to the
        // ConfigDefaults properties when it is absent. Each key still has its own inline default.
        JSONObject knobs = ScoutApplication.from(this).getKnobsStore(this).getKnobs().optJSONObject("properties");
        if(null == knobs) {
            knobs = ConfigDefaults.defaultConfig().optJSONObject("properties");
        }

        ExploreMode mode = ScoutPreferences.getNotificationMode(this);
        if(mode.equals(ExploreMode.EXPLORE)) {
            // Interval knobs are whole units multiplied by 1000 before they are set. With no
            // overrides, updateIntervalExplore 180 becomes 180000 and fastestIntervalExplore 30
            // becomes 30000. The smallest-displacement value is an int cast to float.
            return LocationRequest.a()
                    .a(knobs.optLong("updateIntervalExplore", 180l) * 1000l)
                    .a(knobs.optInt("priorityExplore", LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY))
                    .b(knobs.optLong("fastestIntervalExplore", 30l) * 1000l)
                    .a((float)knobs.optInt("smallestDisplacementExplore", 50));
        } else if(mode.equals(ExploreMode.NORMAL)) {
            return LocationRequest.a()
                    .a(knobs.optLong("updateIntervalNormal", 300l) * 1000l)
                    .a(knobs.optInt("priorityNormal", LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY))
                    .b(knobs.optLong("fastestIntervalNormal", 60l) * 1000l)
                    .a((float)knobs.optInt("smallestDisplacementNormal", 100));
        } else if(mode.equals(ExploreMode.PROMPT)) {
            return LocationRequest.a()
                    .a(knobs.optLong("updateIntervalPrompt", 1800l) * 1000l)
                    .a(knobs.optInt("priorityPrompt", LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY))
                    .b(knobs.optLong("fastestIntervalPrompt", 60l) * 1000l)
                    .a((float)knobs.optInt("smallestDisplacementPrompt", 1000));
        } else {
            // Any mode other than the three above, including DISABLED, gets no request, and
            // refreshLocationUpdates treats that as a reason to stop.
            return null;
        }
    }

    private void stopLocationUpdates() {
        if(locationUpdatesActive) {
            DebugLog.debugWithTag("notification", "Stopping location updates");
            try {
                locationClient.a(this);
            } catch (IllegalStateException ex) {
                DebugLog.errorWithTagAndThrowable("notification", "Unable to remove location updates.", ex);
            }
            locationUpdatesActive = false;
        }
    }

    /**
     * The checks run in this order, and the first one that fails is logged and returns false:
     * connection, selected account, DISABLED mode, location reporting, a recorded sync, quiet
     * hours, and snooze.
     */
    private boolean canEnableLocationUpdates() {
        if(!connected) {
            DebugLog.debugWithTag("notification", "Not enabling location updates: " +
                    "Location Services haven't connected yet");
            return false;
        }

        final Account account = ScoutPreferences.getSelectedAccount(this);
        if(account == null) {
            DebugLog.debugWithTag("notification", "Not enabling location updates: " +
                    "No registered account");
            return false;
        }

        if(ScoutPreferences.getNotificationMode(this).equals(ExploreMode.DISABLED)) {
            DebugLog.debugWithTag("notification", "Not enabling location updates: " +
                    "Mode is DISABLED");
            return false;
        }

        if(ScoutPreferences.isLocationReportingDisabled(this)) {
            DebugLog.debugWithTag("notification", "Not enabling location updates: " +
                    "Location reporting disabled for the user");
            return false;
        }

        // A last sync time of 0 means no sync is recorded for this account. The account check
        // above must come first because this line reads account.name.
        if(ScoutPreferences.getLastSyncTime(this, account.name) == 0) {
            DebugLog.debugWithTag("notification", "Not enabling location updates: " +
                    "No registered sync");
            return false;
        }

        if(AppUtils.isQuietHours()) {
            DebugLog.debugWithTag("notification", "Not enabling location updates: " +
                    "It is night time");
            return false;
        }

        if(NotificationHelper.isSnoozed(this)) {
            DebugLog.debugWithTag("notification", "Not enabling location updates: " +
                    "Notifications are snoozed");
            return false;
        }

        return true;
    }

    final void resumeNotificationsIfDue() {
        long snoozeEndTime = ScoutPreferences.getSnoozeEndTime(this);
        long now = System.currentTimeMillis();
        // Resumes only when a snooze end time is set (above 0) and has passed, unless the snooze
        // was caused by low battery and the battery is still low. For example, with end time 1000
        // and now 2000, a battery snooze at level 0.10 stays snoozed, while at level 0.50 it
        // resumes.
        if(snoozeEndTime > 0 && now > snoozeEndTime &&
                !(ScoutPreferences.isSnoozedLowBattery(this) && isBatteryLow())) {
            DebugLog.debugWithTag("notification", "Resuming notifications.");
            NotificationHelper.resume(this, false);
            // Clearing the override lets snoozeIfBatteryLow snooze again the next time its
            // conditions hold.
            ScoutPreferences.setSnoozedLowBatteryOverride(this, false);
        }
    }

    /**
     * The battery level is not read here. Only the mode, the snooze-on-low-battery preference, the
     * absence of a current battery snooze or override, and not being plugged in are checked.
     */
    protected void snoozeIfBatteryLow() {
        if(ScoutPreferences.getNotificationMode(this) == ExploreMode.DISABLED) {
            return;
        }
        if(ScoutPreferences.isSnoozeOnLowBattery(this) &&
                !ScoutPreferences.isSnoozedLowBattery(this) &&
                !ScoutPreferences.isSnoozedLowBatteryOverride(this) &&
                !AppUtils.isPluggedIn(this)) {
            DebugLog.debugWithTag("notification", "Battery is low. Snoozing notifications.");
            NotificationHelper.snooze(this, true);
            // Marking the snooze as battery-caused makes resumeNotificationsIfDue hold it while
            // isBatteryLow is true.
            ScoutPreferences.setSnoozedLowBattery(this, true);
            ScoutPreferences.setSnoozedLowBatteryOverride(this, false);
            // The event value is the battery level as a truncated percentage, so 0.125 gives 12.
            AppUtils.trackEvent(this, "sysAction",
                    "Snooze with Low Battery", "Android", (long) (100 * AppUtils.getBatteryLevel(this)));
        }
    }

    /**
     * Stores the location as the last location, then asks TaskService for a notification attempt.
     * Any exception goes to handleError.
     */
    @Override
    public void a(Location location) {
        DebugLog.debugWithTag("notification", "Received location update: " + location);
        AppUtils.trackEvent(this, "notificationService", "onLocationChanged", "", 0l);
        try {
            ScoutPreferences.setLastLocation(this, location);
            TaskService.requestNotifyAttempt(this);
        } catch (Exception exception) {
            handleError(exception);
        }
    }

    /**
     * connected must be set before the refresh, because canEnableLocationUpdates returns false
     * while it is false.
     */
    @Override
    public void a(Bundle bundle) {
        DebugLog.debugWithTag("notification", "location services connected");
        connected = true;
        AppUtils.trackEvent(this, "notificationService", "onConnected", "", 0l);
        try {
            refreshLocationUpdates();
        } catch (Exception exception) {
            handleError(exception);
        }
    }

    /**
     * On failure the service stops itself and sets a one-shot RTC wake-up alarm that starts
     * NotificationService again one day later.
     */
    @Override
    public void a(com.google.android.gms.common.a_2 result) {
        DebugLog.warnWithTag("notification", "location services failed: " + result);
        connected = false;
        AppUtils.trackEvent(this, "notificationService", "onConnectionFailed", "", 0l);
        try {
            this.stopSelf();

            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            PendingIntent pendingIntent = PendingIntent.getService(this, 0, new Intent(this, NotificationService.class), 0);
            alarmManager.set(AlarmManager.RTC_WAKEUP,
                    System.currentTimeMillis() + AlarmManager.INTERVAL_DAY, pendingIntent);
        } catch (Exception exception) {
            handleError(exception);
        }
    }

    /**
     * Only the flag is cleared here. locationUpdatesActive keeps its value, and no stop call is
     * made.
     */
    @Override
    public void b() {
        DebugLog.debugWithTag("notification", "location services disconnected");
        AppUtils.trackEvent(this, "notificationService", "onDisconnected", "", 0l);
        connected = false;
    }

    /**
     * Binding is refused by returning null, so the service can only be started.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public void onCreate() {
        try {
            super.onCreate();
            DebugLog.debugWithTag("notification", "NotificationService.onCreate");
            AppUtils.trackEvent(this, "notificationService", "start", "", 0l);
            locationUpdatesActive = false;

            IntentFilter filter = new IntentFilter();
            filter.addAction("com.google.android.apps.scout.MODE_CHANGED");
            filter.addAction("com.google.android.apps.scout.KNOBS_CHANGED");
            filter.addAction("com.google.android.apps.scout.SYNC_SUCCEEDED");
            filter.addAction(Intent.ACTION_BATTERY_LOW);
            filter.addAction(Intent.ACTION_BATTERY_OKAY);
            filter.addAction("com.google.android.apps.scout.NOTIFICATIONS_RESUMED");
            filter.addAction("com.google.android.apps.scout.NOTIFICATIONS_SNOOZED");
            filter.addAction("com.google.android.apps.scout.NIGHT_TIME");
            filter.addAction("com.google.android.apps.scout.DAY_TIME");
            filter.addAction("com.google.android.apps.scout.ACCOUNT_RESET");
            filter.addAction("com.google.android.apps.scout.LOCATION_REPORTING_CHANGED_INTENT");
            registerReceiver(stateReceiver, filter);

            // This service is passed for all three callback arguments, so the a and b overrides
            // below receive the client's results.
            locationClient = new com.google.android.gms.location.d_2(this, this, this);
            locationClient.b();

            final AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            // The morning and evening alarms both use request code 0 but different actions, so
            // they are separate PendingIntents. Each first fires one minute after the next morning
            // or evening time and then repeats daily. Both actions are in the filter registered
            // above.
            PendingIntent morningIntent = PendingIntent.getBroadcast(this, 0,
                    new Intent("com.google.android.apps.scout.DAY_TIME"), 0);
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
                    NotificationHelper.nextMorningMillis() + DateUtils.MINUTE_IN_MILLIS,
                    AlarmManager.INTERVAL_DAY,
                    morningIntent);

            PendingIntent eveningIntent = PendingIntent.getBroadcast(this, 0,
                    new Intent("com.google.android.apps.scout.NIGHT_TIME"), 0);
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
                    NotificationHelper.nextEveningMillis() + DateUtils.MINUTE_IN_MILLIS,
                    AlarmManager.INTERVAL_DAY,
                    eveningIntent);
        } catch(Exception exception) {
            handleError(exception);
        }
    }

    @Override
    public void onDestroy() {
        DebugLog.debugWithTag("notification", "NotificationService.onDestroy");

        try {
            unregisterReceiver(stateReceiver);
            // Skipped when the connection failed or was lost, as recorded by connected.
            if(connected) {
                locationClient.c();
            }
            super.onDestroy();
        } catch (Exception exception) {
            handleError(exception);
        }
    }

    public boolean isBatteryLow() {
        if(ScoutPreferences.isSimulateBatteryLow(this)) {
            return true;
        }
        double batteryLevel = AppUtils.getBatteryLevel(this);
        // Levels outside (0, 1] count as not low. For example, 0.10 gives true, 0.15 gives false,
        // and 0 or a negative level gives false.
        return (batteryLevel > 0 && batteryLevel <= 1 && batteryLevel < 0.15);
    }
}
