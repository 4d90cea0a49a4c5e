/*
 * Gathers static helpers for the app: package and build queries, device state (network, battery,
 * wifi, location, calls, memory), sound playback, navigation launch, analytics reporting, file
 * copying and database backup. Most methods stand alone and read system services through the
 * Context they are given. Shared static state is limited to the AsyncPlayer and two lazily filled
 * caches, the debuggable flag and the analytics query string, which keep their first computed
 * value for the life of the process. playSound starts a SoundPlayerThread and waits on a latch
 * that SoundCompletionListener releases. backupDatabase chains getDatabaseFile, getBackupDbFile
 * and copyFile.
 */
package com.google.android.apps.scout.util;

import analytics.QueryStringEncoder;

import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.location.Location;
import android.location.LocationManager;
import android.media.AsyncPlayer;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.view.View;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.StandardExceptionParser;
import com.google.analytics.tracking.android.Tracker;
import com.google.android.apps.scout.DebugLog;
import com.google.common.collect.Maps;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Utility methods for the app.
 */
public abstract class AppUtils {

    /**
     * AsyncPlayer instance that can be used for shared sounds.
     */
    static final AsyncPlayer sharedPlayer = new AsyncPlayer("scout");

    /**
     * Cache for {@code isDebuggableBuild}.
     *
     */
    private static Boolean debuggableCache = null;

    /**
     * Cache the analyticsParams because it's only going to change when version changes.
     *
     */
    static String analyticsParamsCache = null;

    /**
     * Next ID handed out by the pre-API-17 branch of generateViewId. It starts at 1, so 0 is never
     * returned, and it is only advanced by compare-and-set, so two concurrent callers never
     * receive the same value before it wraps.
     */
    private static final AtomicInteger viewIdCounter = new AtomicInteger(1);

    /**
     * Returns the app's version code.
     *
     * @param context A context reference (i.e. a service or activity instance).
     * @return The app's version code or -1 if an error occurred.
     */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0)
                    .versionCode;
        } catch (NameNotFoundException e) {
            // Callers get -1 on failure; getAnalyticsParams then reports versionCode as -1.
            DebugLog.warnWithThrowable("Package not found.", e);
            return -1;
        }
    }

    /**
     * Converts dp to pixels.
     */
    public static int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive results to the nearest pixel: 3dp at
        // density 1.5 gives 4.5 + 0.5 = 5.0, so 5 px.
        return (int) (dp * density + 0.5f);
    }

    /**
     * Gets OAuth Client ID from scout meta-data. Returns null if does not exist.
     *
     * @param baseUrl BaseUrl used to init call to report to decide which Client ID to fetch.
     */
    public static String getOAuthClientId(Context context, String baseUrl) {
        String clientId = null;
        try {
            // A null baseUrl, or a manifest with no meta-data Bundle, throws NullPointerException
            // inside this try, and the second catch turns it into a null result.
            Bundle metaData = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // The production host is checked first, so a URL containing both substrings gets the
            // production ID; a URL matching neither leaves clientId null.
            if (baseUrl.contains("primary-backend.example")) {
                clientId = metaData.getString(
                        "com.google.android.apps.scout.SCOUT_PROD_OAUTH2_CLIENT_ID");
            }
            else if (baseUrl.contains("staging-backend.example")) {
                clientId = metaData.getString(
                        "com.google.android.apps.scout.SCOUT_DEV_OAUTH2_CLIENT_ID");
            }
        }
        catch (NameNotFoundException e) {
            DebugLog.error("Failed to load meta-data, NameNotFound: " + e.getMessage());
            clientId = null;
        }
        catch (NullPointerException e) {
            // If no meta-data is set in AndroidManifest.xml the client ID is null.
            clientId = null;
        }
        return clientId;
    }

    /**
     * Returns the full stack trace of a throwable in a string. Useful for logging.
     *
     * @param t Throwable.
     * @return The stack trace string.
     */
    public static String getStackTraceString(Throwable t) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        t.printStackTrace(pw);
        return sw.toString();
    }

    //------------------------------------------------------------------------------------------
    // Resources.
    //------------------------------------------------------------------------------------------

    /**
     * Sound player completion timeout, in seconds.
     */
    private static final int SOUND_PLAYER_TIMEOUT = 10;

    /**
     * Plays the sound resource with the given ID using the media player (the default music stream
     * will be used).
     *
     * @param context Context that is used to load the sound.
     * @param resId Resource ID of the sound to play.
     */
    public static void playSound(Context context, int resId) {
        // SoundCompletionListener counts this latch down when playback ends. The caller therefore
        // blocks until the sound finishes or 10 seconds pass, whichever comes first; on timeout
        // only the wait ends, and nothing stops the sound.
        CountDownLatch latch = new CountDownLatch(1);
        new SoundPlayerThread(context, resId, latch).start();
        try {
            if (!latch.await(SOUND_PLAYER_TIMEOUT, TimeUnit.SECONDS)) {
                DebugLog.warn("Did not play sound. Timed out.");
            }
        } catch (InterruptedException e) {
            DebugLog.warn("Interrupted while playing sound.");
        }
    }

    /**
     * Launches voice-guided turn-by-turn navigation to the given point.
     *
     * @param context Context.
     * @param point Destination of navigation.
     * @param walking Whether to navigate in walking mode.
     */
    public static void launchNavigation(Context context, Location point,
            boolean walking) {
        // Example: latitude 1.5, longitude 2.5 and walking true give
        // google.navigation:q=1.5,2.5&mode=w. Without walking, the mode parameter is left out.
        String walkingString = walking ? "&mode=w" : "";
        final Uri navigationUri = Uri.parse("google.navigation:q="
                + point.getLatitude() + ","
                + point.getLongitude()
                + walkingString);
        Intent naviIntent = new Intent(Intent.ACTION_VIEW, navigationUri);
        // NEW_TASK lets the intent start from a Context that is not an Activity, such as a
        // service.
        naviIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(naviIntent);
        }
        catch (ActivityNotFoundException e) {
            DebugLog.warnWithThrowable("Navigation intent not available.", e);
        }
    }

    //------------------------------------------------------------------------------------------
    // Analytics.
    //------------------------------------------------------------------------------------------

    /**
     * Gets the analytics parameter used in every request to identify the client build.
     *
     */
    public static String getAnalyticsParams(Context context) {
        // Computed once and reused; later calls ignore their Context and return the first result.
        if (analyticsParamsCache == null) {
            Map<String, String> qParams = Maps.newHashMap();
            qParams.put("android", Integer.toString(Build.VERSION.SDK_INT));
            qParams.put("versionCode", Integer.toString(AppUtils.getVersionCode(context)));
            try {
                String versionName = context.getPackageManager().getPackageInfo(
                        context.getPackageName(), 0).versionName;
                qParams.put("versionName", versionName);
            } catch (NameNotFoundException e) { }
            analyticsParamsCache = QueryStringEncoder.encode(qParams);
        }
        return analyticsParamsCache;
    }

    /**
     * Plays the sound at the given URI on the shared player.
     *
     * @param context Context.
     * @param uri URI of resource to play.
     * @param highPriority Determines the audio stream used when playing the sound.
     */
    public static void playSoundUri(Context context, Uri uri, boolean highPriority) {
        // Any URI whose text contains "loop" repeats. High priority plays on the ring stream
        // instead of music, and AsyncPlayer stops whatever it was playing when a new sound is
        // queued.
        boolean looping = uri.toString().contains("loop");
        int stream = highPriority ? AudioManager.STREAM_RING : AudioManager.STREAM_MUSIC;
        sharedPlayer.play(context, uri, looping, stream);
    }

    /**
     * Logs an analytics event.
     *
     * @param context Context.
     * @param category Event category for analytics.
     * @param action Event action.
     * @param label Event label.
     * @param value Event value.
     */
    public static void trackEvent(
            Context context,
            final String category,
            final String action,
            final String label,
            final Long value) {
        try {
            // Every exception from analytics is swallowed, so tracking never reaches the caller. A
            // null value is sent as 0.
            Tracker tracker = GoogleAnalytics.getInstance(context).getTracker("UA-XXXXXXXX-X");
            tracker.sendEvent(category, action, label, value != null ? value.longValue() : 0L);
        } catch (Exception e) {
        }
    }

    /**
     * Logs an exception.
     *
     * @param context Context.
     * @param t Throwable to log.
     */
    public static void trackException(Context context, Throwable t) {
        try {
            Tracker tracker = GoogleAnalytics.getInstance(context).getTracker("UA-XXXXXXXX-X");
            StandardExceptionParser builder = new StandardExceptionParser(context, new ArrayList<String>());
            // The description is built from the current thread name and the throwable; false marks
            // the exception as non-fatal.
            tracker.sendException(builder.getDescription(
                  Thread.currentThread().getName(), t), false);
        } catch (Exception e) {
        }
    }

    /**
     * Clears the child fragment manager on a V4 fragment using reflection.
     *
     * @param fragment Fragment to clear.
     * @throws RuntimeException if there is a problem accessing the child fragment field.
     */
    public static void clearChildFragmentManager(Fragment fragment) {
        try {
            // Looks up the support library's private child manager field by name. If that field
            // does not exist, the NoSuchFieldException surfaces as a RuntimeException.
            Field childFragmentManagerField = Fragment.class.getDeclaredField(
                    "mChildFragmentManager");
            childFragmentManagerField.setAccessible(true);
            childFragmentManagerField.set(fragment, null);
        }
        catch (NoSuchFieldException e) {
            // Convert to runtime. This should never happen.
            throw new RuntimeException(e);
        }
        catch (IllegalAccessException e) {
            // Convert to runtime. This should never happen.
            throw new RuntimeException(e);
        }
    }

    /**
     * Copies a file to another location on disk.
     *
     * @param source The source file.
     * @param destination Destination file.
     * @throws IOException If there was an error copying the file.
     */
    public static void copyFile(File source, File destination) throws IOException {
        // Opened before the try, so a missing source throws FileNotFoundException while nothing
        // else is open yet.
        FileInputStream inputStream = new FileInputStream(source);
        FileChannel inChannel = null;
        FileChannel outChannel = null;
        try {
            inChannel = inputStream.getChannel();
            // FileOutputStream creates or truncates the destination, so an earlier backup is
            // overwritten.
            outChannel = new FileOutputStream(destination).getChannel();
            // One transferTo call from position 0 covers the whole source size.
            inChannel.transferTo(0, inChannel.size(), outChannel);
        } finally {
            if (inChannel != null) {
                inChannel.close();
            }
            if (outChannel != null) {
                outChannel.close();
            }
        }
    }

    /**
     * Whether it is "quiet hours" (10pm - 7am).
     */
    public static boolean isQuietHours() {
        Calendar calendar = Calendar.getInstance();
        int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
        // Hours 22-23 and 0-6 return true; at 7:00 the hour is 7 and the result is false. The hour
        // comes from the device's default time zone.
        return currentHour >= 22 || // On or after 10pm.
               currentHour < 7; // Before 7am.
    }

    /**
     * Gets the local database backup file, in the app's private files.
     *
     */
    public static File getBackupDbFile(Context context) {
        File backupDir = new File(context.getFilesDir(), "backup");
        if (!backupDir.exists()) {
            // Creates the directory so that copyFile can write the backup into it.
            backupDir.mkdirs();
        }
        return new File(backupDir, "scout.db");
    }

    /**
     * Determine whether there is a telephony call in progress etc.
     *
     * @param context Context.
     */
    public static boolean isCallIdle(Context context) {
        TelephonyManager manager =
                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Ringing and off-hook states both return false.
        return TelephonyManager.CALL_STATE_IDLE == manager.getCallState();
    }

    /**
     * Generates a view ID that can be used by views created at runtime.
     */
    public static int generateViewId() {
        // API 17 and above use the platform generator; older versions fall back to the local
        // counter.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return View.generateViewId();
        } else {
            for (;;) {
                final int result = viewIdCounter.get();
                // aapt-generated IDs have the high byte nonzero; clamp to the range under that.
                int newValue = result + 1;
                // Example: when the counter holds 0x00FFFFFF, that value is returned and the
                // counter wraps to 1. IDs therefore stay below the range with a nonzero high byte
                // and never reach 0.
                if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
                // If another thread changed the counter between get and compareAndSet, the loop
                // retries with the fresh value.
                if (viewIdCounter.compareAndSet(result, newValue)) {
                    return result;
                }
            }
        }
    }

    /**
     * Determines whether the network is connected.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // No active network gives false, and a connection still being set up counts as connected.
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }


    /**
     * Determines whether the device is plugged into a power source.
     */
    public static boolean isPluggedIn(Context context) {
        // With a null receiver, registerReceiver only returns the last sticky battery broadcast
        // and registers nothing.
        Intent intent = context.registerReceiver(/* receiver */ null,
                new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        if (intent != null) {
            int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
            // Only AC and USB count. Any other plug type, or -1 when the extra is missing, gives
            // false.
            return plugged == BatteryManager.BATTERY_PLUGGED_AC ||
                    plugged == BatteryManager.BATTERY_PLUGGED_USB;
        }
        return false;
    }

    /**
     * Retrieves the current battery level [0-1].
     */
    public static double getBatteryLevel(Context context) {
        Intent intent = context.registerReceiver(/* receiver */ null,
                new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        if (intent != null) {
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            // Example: level 45 on scale 100 gives 0.45.
            return level / (double) scale;
        }
        else {
            // With no battery broadcast available, the device is treated as fully charged.
            return 1;
        }
    }

    /**
     * Returns whether this is a debuggable build.
     *
     * @param context Context to check debuggable flag.
     */
    public static boolean isDebuggableBuild(Context context) {
        // The flag is computed on first use and kept. A failed package lookup caches false for the
        // rest of the process.
        if (debuggableCache == null) {
            PackageManager pm = context.getPackageManager();
            try {
                PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
                debuggableCache = (packageInfo.applicationInfo.flags &
                        ApplicationInfo.FLAG_DEBUGGABLE) != 0;
            }
            catch (NameNotFoundException e) {
                DebugLog.warn("Cannot determine if this is a built with debuggable true.");
                debuggableCache = false;
            }
        }
        return debuggableCache;
    }

    /**
     * Determines whether this is a low memory device.
     *
     */
    public static boolean isLowMemoryDevice(Context context) {
        ActivityManager activityManager =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        int memClass = activityManager.getMemoryClass();
        DebugLog.warn("Device memory class is " + memClass);
        // Devices older than Ice Cream Sandwich always count as low memory; otherwise a memory
        // class under 96 does. Example: a class of 64 returns true and 128 returns false.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH ||
                activityManager.getMemoryClass() < 96;
    }

    /**
     * Retrieves the Scout database file, if possible without root.
     *
     * @return Scout database file.
     */
    public static File getDatabaseFile(Context context) {
        String packageName = context.getPackageName();
        // The path is built from the package name under /data/data rather than obtained from the
        // Context.
        String directory = "/data/data/" + packageName + "/databases/";
        return new File(directory, "scout.db");
    }

    /**
     * Attempts to backup app database.
     *
     * @param context Application context.
     * @return Whether the database was successfully backed up.
     */
    public static boolean backupDatabase(Context context) {
        // Copies the live database over any previous backup. getBackupDbFile creates the backup
        // directory before copyFile writes to it.
        File databaseFile = AppUtils.getDatabaseFile(context);
        File backupDatabaseFile = AppUtils.getBackupDbFile(context);
        try {
            AppUtils.copyFile(databaseFile, backupDatabaseFile);
            return true;
        } catch (IOException e) {
            // Any IO failure, including a missing source database, is logged and reported as
            // false.
            DebugLog.errorWithThrowable("Error backuping up database: " + e.getMessage(), e);
            return false;
        }
    }

    /**
     * Determines whether wifi is enabled or wifi scanning is always available.
     */
    public static boolean isWifiAvailable(Context context) {
        WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // On API 18 and later, wifi scanning that stays available while wifi is off also counts.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 ?
                wifiMgr.isWifiEnabled() || wifiMgr.isScanAlwaysAvailable() :
                wifiMgr.isWifiEnabled();
    }

    /**
     * Determines whether the network location provider is enabled.
     */
    public static boolean isNetworkLocationEnabled(Context context) {
        LocationManager locMgr = (LocationManager) context.getSystemService(
                Context.LOCATION_SERVICE);
        return locMgr.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }
}
