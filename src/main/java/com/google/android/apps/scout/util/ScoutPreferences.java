/*
 * Stores and reads the app's settings and state in Android SharedPreferences, spread over several
 * named files: "scout" holds most values and is the file behind the putX/getX helpers, "feeds"
 * holds the feed selection and its sync timestamp, and "snooze", "ping", "lastLocation" and
 * "lastNotification" hold their own groups. User settings such as "notifyMe", "vibrate",
 * "speakMode" and "emailOptIn" live in the default preferences file instead. Every writer here
 * ends with commit(), which writes synchronously, so a value is visible to the next read once the
 * setter returns. Locations are flattened into keys by writeLocation and rebuilt by
 * readLastLocation, and unread cards are kept as one JSON array string under "unread". clearAll
 * empties the named files but not the default preferences file.
 */
package com.google.android.apps.scout.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.android.apps.scout.ExploreMode;
import com.google.android.apps.scout.ScoutApplication;
import com.google.android.apps.scout.SpeakMode;
import com.google.common.collect.Lists;

import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONTokener;

/**
 * Holds locations and accessor methods for application preference files.
 */
public final class ScoutPreferences {

    public static void setVersion(Context context, int version) {
        putInt(context, "version", version);
    }

    public static void setMarketVersion(Context context, int marketVersion) {
        putInt(context, "marketVersion", marketVersion);
    }

    public static void setNotificationMode(Context context, ExploreMode notificationMode) {
        // Two separate commits: the browsable flag goes to the default file as "notifyMe", and the
        // mode's ordinal goes to the "scout" file. getNotificationMode reads that ordinal back
        // through ExploreMode.fromIndex, so the order of the ExploreMode constants is part of the
        // stored format.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("notifyMe", notificationMode.isBrowsable()).commit();
        putInt(context, "mode", notificationMode.ordinal());
    }

    public static ExploreMode getNotificationMode(Context context) {
        // With no mode stored yet, the default is PROMPT's ordinal.
        return ExploreMode.fromIndex(getInt(context, "mode", ExploreMode.PROMPT.ordinal()));
    }

    public static boolean isVibrate(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("vibrate", true);
    }

    public static int getRingtoneType(Context context) {
        try {
            // The ringtone setting is stored as a string. An unset value reads as "0" and parses
            // to 0, and a non-numeric string returns -1 instead of throwing.
            return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context)
                    .getString("ringtone", "0"));
        } catch (NumberFormatException nfe) {
            return -1;
        }
    }

    public static void setAccount(Context context, String account) {
        putString(context, "account", account);
    }

    public static String getAccount(Context context) {
        // Returns an empty string until an account is set.
        return getString(context, "account", "");
    }

    public static void setSnoozeEndTime(Context context, long snoozeEndTime) {
        // Snooze state lives in the "snooze" file, not "scout". The end time reads back as 0 while
        // no snooze was set.
        SharedPreferences.Editor edit =
                context.getSharedPreferences("snooze", Context.MODE_PRIVATE).edit();
        edit.putLong("endTime", snoozeEndTime);
        edit.commit();
    }

    public static long getSnoozeEndTime(Context context) {
        return context.getSharedPreferences("snooze", Context.MODE_PRIVATE).getLong("endTime", 0);
    }

    public static void setSnoozedLowBattery(Context context, boolean snoozedLowBattery) {
        SharedPreferences snoozePreferences =
                context.getSharedPreferences("snooze", Context.MODE_PRIVATE);
        snoozePreferences.edit().putBoolean("snoozedLowBattery", snoozedLowBattery).commit();
    }

    public static boolean isSnoozeOnLowBattery(Context context) {
        // This is the user's setting in the default file, and it defaults to true. It is separate
        // from the snoozedLowBattery state that the snooze file keeps.
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("snoozeOnLowBattery", true);
    }

    public static boolean isSnoozedLowBattery(Context context) {
        return context.getSharedPreferences("snooze", Context.MODE_PRIVATE)
                .getBoolean("snoozedLowBattery", false);
    }

    public static void setSnoozedLowBatteryOverride(Context context,
            boolean snoozedLowBatteryOverride) {
        SharedPreferences snoozePreferences =
                context.getSharedPreferences("snooze", Context.MODE_PRIVATE);
        snoozePreferences.edit()
                .putBoolean("snoozedLowBatteryOverride", snoozedLowBatteryOverride).commit();
    }

    public static boolean isSnoozedLowBatteryOverride(Context context) {
        return context.getSharedPreferences("snooze", Context.MODE_PRIVATE)
                .getBoolean("snoozedLowBatteryOverride", false);
    }

    public static void setLastNotification(Context context, long millis, Location location) {
        SharedPreferences.Editor edit =
                context.getSharedPreferences("lastNotification", Context.MODE_PRIVATE).edit();
        // The time is always written, but location keys are written only for a non-null location.
        // With a null location the file keeps whatever location was stored before.
        edit.putLong("notificationTime", millis);
        if (location != null) {
            writeLocation(edit, location);
        }
        edit.commit();
    }

    public static long getTimeSinceLastNotification(Context context) {
        SharedPreferences preferences =
                context.getSharedPreferences("lastNotification", Context.MODE_PRIVATE);
        long lastNotification = preferences.getLong("notificationTime", 0);
        // With no stored time the subtraction starts from 0, so the result equals the current
        // epoch milliseconds, a very large value that reads as long ago.
        return System.currentTimeMillis() - lastNotification;
    }

    public static Location getLastNotificationLocation(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("lastNotification", Context
                .MODE_PRIVATE);
        return readLastLocation(preferences);
    }

    public static Set<String> getSelectedFeeds(Context context) {
        // The ids are stored as one ";"-joined string. Splitting an unset "" gives [""], which the
        // isEmpty check drops, so the result is an empty set. "a;b" gives {a, b}, and an id that
        // itself contains ";" would come back as two ids.
        String selectedIds = context.getSharedPreferences("feeds", Context.MODE_PRIVATE)
                .getString("selected", "");
        Set<String> result = new HashSet<String>();
        for (String selectedId : selectedIds.split(";")) {
            if (!TextUtils.isEmpty(selectedId)) {
                result.add(selectedId);
            }
        }
        return result;
    }

    public static Set<String> getDeselectedFeeds(Context context) {
        String deselectedIds = context.getSharedPreferences("feeds", Context.MODE_PRIVATE)
                .getString("deselected", "");
        Set<String> result = new HashSet<String>();
        for (String deselectedId : deselectedIds.split(";")) {
            if (!TextUtils.isEmpty(deselectedId)) {
                result.add(deselectedId);
            }
        }
        return result;
    }

    public static void clearSyncTimestamp(Context context, long expected) {
        // Compare-and-clear: the timestamp is removed only if it still equals the value read
        // before a subscriptions request was sent. If setFeedSelection stamped a newer time
        // meanwhile, that time survives, and the newer selection is sent again by the next
        // request.
        if (getSyncTimestamp(context) == expected) {
            SharedPreferences.Editor editor = context
                    .getSharedPreferences("feeds", Context.MODE_PRIVATE).edit();
            editor.remove("syncTimestamp");
            editor.commit();
        }
    }

    public static void setFeedSelection(Context context, Set<String> selectedFeeds,
            Set<String> deselectedFeeds, boolean updateSyncTimestamp) {
        // Both lists are replaced in one commit. Stamping the current time makes
        // buildSubscriptionsRequest include the feed ids, since it adds them only while the
        // timestamp is non-zero.
        SharedPreferences.Editor editor = context
                .getSharedPreferences("feeds", Context.MODE_PRIVATE).edit();
        editor.putString("selected", TextUtils.join(";", selectedFeeds));
        editor.putString("deselected", TextUtils.join(";", deselectedFeeds));
        if (updateSyncTimestamp) {
            editor.putLong("syncTimestamp", new Date().getTime());
        }
        editor.commit();
    }

    public static long getSyncTimestamp(Context context) {
        return context.getSharedPreferences("feeds", Context.MODE_PRIVATE)
                .getLong("syncTimestamp", 0);
    }

    public static void setLastLocation(Context context, Location location) {
        SharedPreferences.Editor edit = context.getSharedPreferences("lastLocation",
                Context.MODE_PRIVATE).edit();
        writeLocation(edit, location);
        edit.commit();
    }

    public static Location getLastLocation(Context context) {
        SharedPreferences lastLocation = context.getSharedPreferences("lastLocation", Context
                .MODE_PRIVATE);
        return readLastLocation(lastLocation);
    }

    public static void setLastSyncTime(Context context, String account, long millis) {
        // Keyed per account by suffixing the name: account "acct1" uses "lastSyncTime_acct1". The
        // value is 0 when never set. The client and server sync times below follow the same
        // scheme.
        putLong(context, "lastSyncTime_" + account, millis);
    }

    public static long getLastSyncTime(Context context, String account) {
        return getLong(context, "lastSyncTime_" + account, 0);
    }

    public static void setFakeLocation(Context context, String providedLocation) {
        putString(context, "fakeLocation", providedLocation);
    }

    public static void setClientSyncTime(Context context, String account, long millis) {
        putLong(context, "clientSyncTime_" + account, millis);
    }

    public static long getClientSyncTime(Context context, String account) {
        return getLong(context, "clientSyncTime_" + account, 0);
    }

    public static void setServerSyncTime(Context context, String account, long millis) {
        putLong(context, "serverSyncTime_" + account, millis);
    }

    public static long getServerSyncTime(Context context, String account) {
        return getLong(context, "serverSyncTime_" + account, 0);
    }

    public static long getPingTime(Context context) {
        // The default -1 tells "never stored" apart from a stored 0.
        return getLong(context, "pingTime", -1);
    }

    public static void setPingTime(Context context, long millis) {
        putLong(context, "pingTime", millis);
    }

    public static void setPingLocation(Context context, Location location) {
        // Written to the separate "ping" file in the same key layout as the other stored
        // locations.
        SharedPreferences.Editor edit =
                context.getSharedPreferences("ping", Context.MODE_PRIVATE).edit();
        writeLocation(edit, location);
        edit.commit();
    }

    public static void setBaseUrl(Context context, String baseUrl) {
        putString(context, "baseUrl", baseUrl);
    }

    public static String getBaseUrl(Context context) {
        // An empty stored value falls back to the default server.
        String value = getString(context, "baseUrl", "https://server.example");
        if (TextUtils.isEmpty(value)) {
            value = "https://server.example";
        }
        return value;
    }

    /**
     * @return The RPC URL to the server.
     */
    public static String getRpcUrl(Context context) {
        // Plain concatenation, so a base URL passed to setBaseUrl must not end with "/" or the
        // result contains "//rpc".
        return getBaseUrl(context) + "/rpc";
    }

    /**
     * @return The String format of a card link.
     */
    public static String getCardUrlFormat() {
        // The format takes two %s arguments, filled in order by String.format at the caller.
        return "http://cards.example/c/%s/%s";
    }

    public static void setServerBackoffSeconds(Context context, long seconds) {
        putLong(context, "serverBackoffSeconds", seconds);
    }

    public static long getServerBackoffSeconds(Context context) {
        // -1 when no backoff has been stored.
        return getLong(context, "serverBackoffSeconds", -1);
    }

    public static void setEmailOptIn(Context context, boolean emailOptIn) {
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context)
                .edit();
        edit.putBoolean("emailOptIn", emailOptIn);
        edit.commit();
    }

    public static boolean getEmailOptIn(Context context) {
        // Defaults to true when the user never chose. Use hasEmailOptIn to tell an explicit choice
        // from this default; buildSubscriptionsRequest sends the opt-in only when it is both
        // present and marked changed.
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("emailOptIn", true);
    }

    public static boolean hasEmailOptIn(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).contains("emailOptIn");
    }

    public static void clearEmailOptIn(Context context) {
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context)
                .edit();
        edit.remove("emailOptIn");
        edit.commit();
        // The changed marker in the "scout" file is reset together with the choice, so a later
        // opt-in is sent only after it is marked changed again.
        setEmailOptInChanged(context, false);
    }

    public static void setEmailOptInChanged(Context context, boolean changed) {
        putBoolean(context, "emailOptInChanged", changed);
    }

    public static boolean isEmailOptInChanged(Context context) {
        return getBoolean(context, "emailOptInChanged");
    }

    public static void setMotionDetection(Context context, boolean motionDetection) {
        putBoolean(context, "motionDetection", motionDetection);
    }

    public static boolean isMotionDetection(Context context) {
        return getBoolean(context, "motionDetection");
    }

    public static void resetConsecutiveRpcFailures(Context context) {
        putInt(context, "consecutiveRpcFailures", 0);
    }

    public static void incrementConsecutiveRpcFailures(Context context) {
        // Read and write both use the "scout" file that getInt and putInt use, so reset and get
        // see this count. An unset counter reads as 0, so the first failure stores 1.
        SharedPreferences preferences = context.getSharedPreferences("scout", Context.MODE_PRIVATE);
        int count = preferences.getInt("consecutiveRpcFailures", 0);
        preferences.edit().putInt("consecutiveRpcFailures", count + 1).commit();
    }

    public static int getConsecutiveRpcFailures(Context context) {
        return getInt(context, "consecutiveRpcFailures", 0);
    }

    public static void setLocationReportingDisabled(Context context, boolean locationReporting) {
        // The key is the inverted flag: passing true means reporting is disabled, despite the
        // parameter name.
        putBoolean(context, "disableLocationReporting", locationReporting);
    }

    public static boolean isLocationReportingDisabled(Context context) {
        return getBoolean(context, "disableLocationReporting");
    }

    public static void setLogPingStats(Context context, boolean logPingStats) {
        putBoolean(context, "logPingStats", logPingStats);
    }

    public static boolean isLogPingStats(Context context) {
        return getBoolean(context, "logPingStats");
    }

    public static void setSimulateBatteryLow(Context context, boolean simulateBatteryLow) {
        putBoolean(context, "simulateBatteryLow", simulateBatteryLow);
    }

    public static boolean isSimulateBatteryLow(Context context) {
        return getBoolean(context, "simulateBatteryLow");
    }

    /**
     * Stores the card as unread unless a card with the same id is already stored.
     *
     * @return the stored unread cards, newest first, followed by the given card if it was added.
     */
    public static List<UnreadCard> addUnreadCard(Context context, UnreadCard unreadCard) {
        // Stored order is oldest first. Reading the array from the end makes the returned list
        // newest first, and the new card is appended at both ends of the process. Stored [A, B]
        // plus C returns [B, A, C] and stores [A, B, C]. Adding B again returns [B, A] and writes
        // nothing.
        List<UnreadCard> unreadCards;
        try {
            SharedPreferences preferences = context.getSharedPreferences("scout", Context
                    .MODE_PRIVATE);
            JSONArray unread = new JSONArray(new JSONTokener(preferences.getString("unread", "[]")));
            unreadCards = Lists.newArrayList();
            boolean hasCard = false;
            for (int i = unread.length() - 1; i >= 0; i--) {
                UnreadCard storedCard = new UnreadCard(unread.getJSONObject(i));
                unreadCards.add(storedCard);
                // Matching is by id only, so a card whose title changed is still treated as
                // present.
                if (!hasCard && storedCard.getId().equals(unreadCard.getId())) {
                    hasCard = true;
                }
            }
            if (!hasCard) {
                unreadCards.add(unreadCard);
                // put appends, which keeps the stored array oldest first.
                unread.put(unreadCard.toJson());
                preferences.edit().putString("unread", unread.toString()).commit();
            }
        } catch (JSONException e) {
            // If the stored string does not parse, only the given card is returned and nothing is
            // written, so the unreadable value stays in place.
            unreadCards = Lists.newArrayList();
            unreadCards.add(unreadCard);
        }
        return unreadCards;
    }

    public static List<UnreadCard> getUnreadCards(Context context) {
        List<UnreadCard> unreadCards;
        try {
            SharedPreferences preferences = context.getSharedPreferences("scout", Context
                    .MODE_PRIVATE);
            JSONArray unread = new JSONArray(new JSONTokener(preferences.getString("unread", "[]")));
            unreadCards = Lists.newArrayList();
            // Same newest-first order as addUnreadCard. A missing key parses as "[]" and yields an
            // empty list, and unreadable data also yields an empty list.
            for (int i = unread.length() - 1; i >= 0; i--) {
                UnreadCard storedCard = new UnreadCard(unread.getJSONObject(i));
                unreadCards.add(storedCard);
            }
        } catch (JSONException e) {
            unreadCards = Lists.newArrayList();
        }
        return unreadCards;
    }

    public static void clearUnreadCards(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("scout", Context.MODE_PRIVATE);
        preferences.edit().remove("unread").commit();
    }

    public static void clearAll(Context context) {
        SharedPreferences.Editor edit = context
                .getSharedPreferences("scout", Context.MODE_PRIVATE).edit();
        // Each named file is emptied and committed on its own. The default preferences file, with
        // settings such as "vibrate", "speak" and "emailOptIn", is not touched.
        edit.clear();
        edit.commit();
        edit = context.getSharedPreferences("feeds", Context.MODE_PRIVATE).edit();
        edit.clear();
        edit.commit();
        edit = context.getSharedPreferences("lastGmmLocation", Context.MODE_PRIVATE).edit();
        edit.clear();
        edit.commit();
        edit = context.getSharedPreferences("lastLocation", Context.MODE_PRIVATE).edit();
        edit.clear();
        edit.commit();
        edit = context.getSharedPreferences("lastMovedLocation", Context.MODE_PRIVATE).edit();
        edit.clear();
        edit.commit();
        edit = context.getSharedPreferences("lastNotification", Context.MODE_PRIVATE).edit();
        edit.clear();
        edit.commit();
        edit = context.getSharedPreferences("ping", Context.MODE_PRIVATE).edit();
        edit.clear();
        edit.commit();
        edit = context.getSharedPreferences("snooze", Context.MODE_PRIVATE).edit();
        edit.clear();
        edit.commit();
        edit = context.getSharedPreferences("motionDetection", Context.MODE_PRIVATE).edit();
        edit.clear();
        edit.commit();
        edit = context.getSharedPreferences("key", Context.MODE_PRIVATE).edit();
        edit.clear();
        edit.commit();
    }

    /**
     * Reads the fake location preference, given in the format
     * &lt;latitude&gt;,&lt;longitude&gt;.
     *
     * @return the parsed location, or null if none is set or it cannot be parsed.
     */
    public static Location getFakeLocation(Context context) {
        // "1.5,2.25" gives latitude 1.5 and longitude 2.25 with 100 m accuracy and an empty
        // provider name.
        String providedLocation = getString(context, "fakeLocation", "");
        if (!TextUtils.isEmpty(providedLocation)) {
            String[] parts = providedLocation.split(",");
            // Any count of parts other than two returns null silently. Only a part that is not a
            // number shows the toast before returning null.
            if (parts.length == 2) {
                Location loc = new Location("");
                try {
                    loc.setLatitude(Double.parseDouble(parts[0]));
                    loc.setLongitude(Double.parseDouble(parts[1]));
                    loc.setAccuracy(100);
                    return loc;
                } catch (NumberFormatException e) {
                    Toast.makeText(context,
                            "Invalid format. " + "lat,lng expected.",
                            Toast.LENGTH_LONG).show();
                }
            }
        }
        return null;
    }

    public static boolean isDebug(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("debug", false);
    }

    /**
     * Helper method to write a {@link Location} to shared preferences.
     */
    private static void writeLocation(SharedPreferences.Editor edit, Location location) {
        // The provider, accuracy and speed keys are written only when the location has them. The
        // time is always written.
        if (location.getProvider() != null) {
            edit.putString("provider", location.getProvider());
        }
        // Coordinates are narrowed to float, which keeps about seven significant digits;
        // 12.3456789 reads back as roughly 12.345679.
        edit.putFloat("latitude", (float) location.getLatitude());
        edit.putFloat("longitude", (float) location.getLongitude());
        if (location.hasAccuracy()) {
            edit.putFloat("accuracy", location.getAccuracy());
        }
        edit.putLong("time", location.getTime());
        if (location.hasSpeed()) {
            edit.putFloat("speed", location.getSpeed());
        }
    }

    /**
     * Helper method to read a {@link Location} from the provided shared preferences.
     */
    private static Location readLastLocation(SharedPreferences preferences) {
        Location lastLocation = null;
        // Returns null unless both coordinates were stored. A missing provider becomes "", and
        // accuracy, time and speed stay at Location's defaults when their keys are absent.
        if (preferences.contains("latitude") && preferences.contains("longitude")) {
            lastLocation = new Location(preferences.getString("provider", ""));
            lastLocation.setLatitude(preferences.getFloat("latitude", 0));
            lastLocation.setLongitude(preferences.getFloat("longitude", 0));
            if (preferences.contains("accuracy")) {
                lastLocation.setAccuracy(preferences.getFloat("accuracy", 0));
            }
            if (preferences.contains("time")) {
                lastLocation.setTime(preferences.getLong("time", 0));
            }
            if (preferences.contains("speed")) {
                lastLocation.setSpeed(preferences.getFloat("speed", 0));
            }
        }
        return lastLocation;
    }

    /**
     * Sets preferences key/value in the "scout" SharedPreferences.
     */
    protected static void putInt(Context context, String key, int value) {
        // Each put opens the "scout" file and commits one key by itself, so two calls mean two
        // separate disk writes.
        context.getSharedPreferences("scout", Context.MODE_PRIVATE)
                .edit().putInt(key, value).commit();
    }

    /**
     * Sets preferences key/value in the "scout" SharedPreferences.
     */
    protected static void putLong(Context context, String key, long value) {
        context.getSharedPreferences("scout", Context.MODE_PRIVATE)
                .edit().putLong(key, value).commit();
    }

    /**
     * Sets preferences key/value in the "scout" SharedPreferences.
     */
    protected static void putBoolean(Context context, String key, boolean value) {
        context.getSharedPreferences("scout", Context.MODE_PRIVATE)
                .edit().putBoolean(key, value).commit();
    }

    /**
     * Sets preferences key/value in the "scout" SharedPreferences.
     */
    protected static void putString(Context context, String key, String value) {
        context.getSharedPreferences("scout", Context.MODE_PRIVATE)
                .edit().putString(key, value).commit();
    }

    /**
     * Reads preference key/value from the "scout" SharedPreferences.
     */
    protected static int getInt(Context context, String key, int defValue) {
        SharedPreferences preferences = context.getSharedPreferences("scout", Context
                .MODE_PRIVATE);
        return preferences.getInt(key, defValue);
    }

    /**
     * Reads preference key/value from the "scout" SharedPreferences.
     */
    protected static long getLong(Context context, String key, long defValue) {
        SharedPreferences preferences = context.getSharedPreferences("scout", Context
                .MODE_PRIVATE);
        return preferences.getLong(key, defValue);
    }

    /**
     * Reads preference key/value from the "scout" SharedPreferences.
     */
    protected static boolean getBoolean(Context context, String key) {
        SharedPreferences preferences = context.getSharedPreferences("scout", Context
                .MODE_PRIVATE);
        // Any flag read through this helper is false until set, which is why isMotionDetection,
        // isLogPingStats and the others default to off.
        return preferences.getBoolean(key, false);
    }

    /**
     * Reads preference key/value from the "scout" SharedPreferences.
     */
    protected static String getString(Context context, String key, String defValue) {
        SharedPreferences preferences = context.getSharedPreferences("scout", Context
                .MODE_PRIVATE);
        return preferences.getString(key, defValue);
    }

    /**
     * Returns the currently selected {@link Account} by the user in the application settings or
     * null if there is no such account.
     */
    public static Account getSelectedAccount(Context context) {
        // Looks only at accounts of this type and matches by exact name. It returns null when none
        // match, including while the stored name is still the empty default.
        Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
        String selectedAccount = getAccount(context);
        Account selectedAccountDetails = null;

        for (Account account : accounts) {
            if (account.name.equals(selectedAccount)) {
                selectedAccountDetails = account;
                break;
            }
        }
        return selectedAccountDetails;
    }

    // Settings of the single-card alert and mode screens (default preferences, like "notifyMe").

    public static SpeakMode getSpeakMode(Context context) {
        // The stored string must be an exact constant name. Renaming a SpeakMode constant makes
        // valueOf throw IllegalArgumentException for values saved under the old name.
        return SpeakMode.valueOf(PreferenceManager.getDefaultSharedPreferences(context)
                .getString("speakMode", SpeakMode.TITLE.name()));
    }

    public static void setSpeakMode(Context context, SpeakMode speakMode) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("speakMode", speakMode.name()).commit();
    }

    public static boolean isSpeakEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("speak", true);
    }

    public static void setSpeakEnabled(Context context, boolean speak) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("speak", speak).commit();
    }

    public static boolean isDriveMode(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("driveMode", false);
    }

    public static boolean isAudioFocusEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("audioFocus", true);
    }

    public static boolean isSecondaryAlertEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("secondaryAlert", false);
    }

    public static boolean isLockAlertsEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("lockAlerts", true);
    }

    /** The remove and alert items of the card list's context menu are a debug option. */
    public static boolean isAlertMenuEnabled(Context context) {
        // The debug flag alone controls these menu items.
        return isDebug(context);
    }

    /** Tells the main screen to reload its cards after a card was saved or removed. */
    public static void notifySavedChanged(Context context) {
        // Only a broadcast is sent here; receivers that registered for this action do the
        // reloading.
        context.sendBroadcast(new Intent("com.google.android.apps.scout.RELOAD"));
    }

    /** Ids of the known feeds that the user has not deselected. */
    public static Set<String> getEnabledFeeds(Context context) {
        // The keys are copied into a new set first, so removeAll does not change the map returned
        // by getFeeds. The selected list is not consulted, so a feed that is neither selected nor
        // deselected counts as enabled.
        Set<String> enabled = new HashSet<String>(
                ScoutApplication.from(context).getProviderUtils().getFeeds().keySet());
        enabled.removeAll(getDeselectedFeeds(context));
        return enabled;
    }

}
