/*
 * Builds JSON bodies for the server's named RPC methods and sends them through an authenticated
 * AuthClient. Every call first gets a client from getRpcClient, which wraps createRpcClient and
 * turns RecoverableAuthException into null. Callers therefore get null or false, not an exception,
 * when no client exists, although RpcException from a synchronous call still propagates. search,
 * autocompleteSuggestions, getNotificationContents and autocompleteLocation wait for the call and
 * return its JSON object. setSubscriptions and queryCells return at once and report later through
 * SubscriptionResultListener or QueryResultListener. loadContents turns a contents response into
 * stored Notification rows.
 */
package com.google.android.apps.scout.util;

import android.accounts.Account;
import android.content.Context;

import com.google.android.apps.scout.DebugLog;
import com.google.android.apps.scout.ScoutApplication;
import com.google.android.apps.scout.content.Notification;
import com.google.android.apps.scout.content.ProviderUtils;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.apache.http.auth.AuthenticationException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rpc.AuthClient;
import rpc.KeyValue;
import rpc.RecoverableAuthException;
import rpc.RpcException;

public final class ScoutRpc {

    public static JSONObject search(Context context, Account account, double centerLat,
            double centerLng, double radius, String feed, String category,
            int count, int minCount, String cursor, boolean autoExpandSearch) throws RpcException {
        JSONObject userData = new JSONObject();

        try {
            // putOpt leaves out a null feed, category or cursor, so the server sees them as
            // absent. A NaN or infinite coordinate or radius makes putOpt throw, and the method
            // then returns null.
            userData.putOpt("centerLat", centerLat);
            userData.putOpt("centerLng", centerLng);
            userData.putOpt("radius", radius);
            userData.putOpt("feed", feed);
            userData.putOpt("category", category);
            userData.putOpt("count", count);
            userData.putOpt("minCount", minCount);
            userData.putOpt("cursor", cursor);
            userData.putOpt("auto_expand_search", autoExpandSearch);
        } catch (JSONException e) {
            DebugLog.warnWithTagAndThrowable("rpc", "Cannot parse JSON parameters.", e);
            return null;
        }

        AuthClient client = getRpcClient(context, account);
        if (client == null) {
            DebugLog.warnWithTag("rpc", "Client null");
            return null;
        }

        // The cast assumes the response is a JSON object; any other type throws ClassCastException
        // here.
        return (JSONObject) client.call("search", userData);
    }

    public static JSONObject autocompleteSuggestions(Context context, Account account,
            String query) throws RpcException {
        JSONObject userData = new JSONObject();

        try {
            userData.putOpt("input", query);
        } catch (JSONException e) {
            DebugLog.warnWithTagAndThrowable("rpc", "Cannot parse JSON parameters.", e);
            return null;
        }

        AuthClient client = getRpcClient(context, account);
        if (client == null) {
            DebugLog.warnWithTag("rpc", "Client null");
            return null;
        }
        return (JSONObject) client.call("autocomplete.suggestions", userData);
    }

    public static JSONObject getNotificationContents(Context context, Account account,
            String[] ids) throws RpcException {
        JSONObject userData = new JSONObject();

        try {
            JSONArray jsonArray = new JSONArray();
            // The ids are sent in the given order, and published-date HTML is always excluded from
            // the request.
            for (String id : ids) {
                jsonArray.put(id);
            }
            userData.put("ids", jsonArray);
            userData.put("excludePublishedDateHtml", true);
        } catch (JSONException e) {
            DebugLog.warnWithTag("rpc", "Invalid ids in get call.");
            return null;
        }
        AuthClient client = getRpcClient(context, account);
        if (client == null) {
            DebugLog.warnWithTag("rpc", "Client null");
            return null;
        }
        return (JSONObject) client.call("notifications.getContents", userData);
    }

    public static KeyValue buildSubscriptionsRequest(Context context) {
        Set<String> selectedFeeds = ScoutPreferences.getSelectedFeeds(context);
        Set<String> deselectedFeeds = ScoutPreferences.getDeselectedFeeds(context);

        JSONArray selectedFeedsArray = new JSONArray();
        for (String selectedFeed : selectedFeeds) {
            selectedFeedsArray.put(selectedFeed);
        }
        JSONArray deselectedFeedsArray = new JSONArray();
        for (String deselectedFeed : deselectedFeeds) {
            deselectedFeedsArray.put(deselectedFeed);
        }
        JSONObject userData = new JSONObject();
        try {
            // The opt-in and device language are sent only for an explicit, changed choice. The
            // feed ids are sent only while a sync timestamp is stored, that is, after
            // setFeedSelection stamped one and before clearSyncTimestamp removed it. When neither
            // condition holds, the body is an empty object.
            if (ScoutPreferences.hasEmailOptIn(context)
                    && ScoutPreferences.isEmailOptInChanged(context)) {
                userData.put("emailOptIn", ScoutPreferences.getEmailOptIn(context));
                userData.put("emailLanguage", Locale.getDefault().getLanguage());
            }
            if (ScoutPreferences.getSyncTimestamp(context) != 0) {
                userData.put("selectedFeedIds", selectedFeedsArray);
                userData.put("deselectedFeedIds", deselectedFeedsArray);
            }
        } catch (JSONException e) {
            DebugLog.warnWithThrowable("Can't parse categories json.", e);
            return null;
        }
        return new KeyValue("subscriptions.set", userData);
    }

    public static AuthClient createRpcClient(Context context, Account account) {
        if (account != null) {
            // Two attempts, each with a fresh client. An AuthenticationException is logged and
            // retried once, and the method returns null after the second failure or when the
            // account is null.
            for (int i = 0; i < 2; i++) {
                try {
                    AuthClient client = new AuthClient(context,
                            ScoutPreferences.getRpcUrl(context), AppUtils.getAnalyticsParams
                            (context));
                    client.fetchAuthToken(account);
                    return client;
                } catch (AuthenticationException e) {
                    DebugLog.warnWithTagAndThrowable("rpc", "Unable to authenticate", e);
                }
            }
        } else {
            DebugLog.warnWithTag("rpc", "No account set");
        }
        return null;
    }

    /**
     * Sends setSubscriptions RPC in an async fashion.
     */
    public static boolean setSubscriptions(Context context, Account account,
            JsonArrayCallback callback) {
        DebugLog.debugWithTag("rpc", "Sending setSubscriptions");
        AuthClient client = getRpcClient(context, account);
        if (client == null) {
            return false;
        } else {
            // The timestamp is read before the request is built and travels with the listener. On
            // success only this value is cleared, so a selection saved while the call was in
            // flight is kept for the next sync.
            long syncTimestamp = ScoutPreferences.getSyncTimestamp(context);
            KeyValue request = buildSubscriptionsRequest(context);
            List<KeyValue> requests = new ArrayList<KeyValue>();
            requests.add(request);
            client.callBatch(requests, new SubscriptionResultListener(callback, request, context,
                    syncTimestamp));
            // true means the batch was queued, not that it succeeded; the outcome arrives through
            // the callback.
            return true;
        }
    }

    /**
     * Sends query RPC in an async fashion.
     *
     * @param s2CellId Single ID of the cell we want to learn about (query).
     * @return false if no client could be created or the request could not be built, true
     * otherwise (the call is async and if it fails the listener will notify the caller later).
     */
    public static boolean queryCells(Context context, Account account, Long s2CellId,
            Long lastChangedTime, JsonObjectCallback listener) {
        AuthClient client = getRpcClient(context, account);
        if (client == null) {
            return false;
        } else {
            try {
                JSONObject userData = new JSONObject();
                List<Long> cells = Lists.newArrayList();
                // A single cell is sent as a one-element array.
                cells.add(s2CellId);
                JSONArray cellArray = new JSONArray(cells);
                userData.put("s2CellIds", cellArray);
                userData.put("all", true);
                userData.put("getRankingScores", true);
                // A null lastChangedTime leaves minChangedTime out of the request entirely.
                if (lastChangedTime != null) userData.put("minChangedTime", lastChangedTime);
                client.callAsync("query", userData, new QueryResultListener(listener));
                return true;
            } catch (JSONException je) {
                DebugLog.warnWithTagAndThrowable("rpc", "Cannot parse JSON parameters.", je);
                return false;
            } catch (OutOfMemoryError oe) {
                DebugLog.warnWithTagAndThrowable("rpc", "Out of Memory Error.", oe);
                return false;
            }
        }
    }

    /**
     * Stores the cards listed in response.getJSONArray("contents"), each with the entry at the
     * same index of response.optJSONArray("notifications"), and adds them to cards.
     *
     * @return false if a card no longer exists, true otherwise.
     */
    public static boolean loadContents(Context context, JSONObject response,
            List<Notification> cards) {
        boolean result = true;
        try {
            JSONArray contents = response.getJSONArray("contents");
            // notifications may be missing and is matched to contents by index. With contents [c0,
            // null, c2], c0 is stored and listed, the method returns false, and c2 is never read.
            JSONArray notifications = response.optJSONArray("notifications");
            ProviderUtils providerUtils = ScoutApplication.from(context).getProviderUtils();
            // Stops at the first missing card, and cards before it stay stored and listed. A
            // JSONException also keeps earlier cards and still returns true.
            for (int i = 0; i < contents.length(); i++) {
                JSONObject json = contents.optJSONObject(i);
                if (json == null) {
                    result = false;
                    DebugLog.warnWithTag("rpc", "Card no longer exists.");
                    break;
                }
                JSONObject notification = (notifications == null) ? null : notifications
                        .optJSONObject(i);
                // A content entry without "key" throws JSONException, which ends the loop at the
                // catch below.
                String key = json.getString("key");
                Notification notificationObject = providerUtils.getNotification(key);
                if (notificationObject == null) {
                    // A placeholder row is inserted first so that updateNotificationFromJson has
                    // an existing row to update.
                    notificationObject = new Notification();
                    notificationObject.setId(key);
                    providerUtils.upsertNotification(notificationObject);
                }
                providerUtils.updateNotificationFromJson(key, json, notification);
                // Read again so that the list holds the stored values after the update, not the
                // placeholder.
                notificationObject = providerUtils.getNotification(key);
                cards.add(notificationObject);
            }
        } catch (JSONException je) {
            DebugLog.errorWithTagAndThrowable("rpc", "Error while loading content.", je);
        }
        return result;
    }

    public static JSONObject autocompleteLocation(Context context, Account account,
            String placeId) throws RpcException {
        JSONObject userData = new JSONObject();
        try {
            userData.putOpt("placeId", placeId);
        } catch (JSONException e) {
            DebugLog.warnWithTagAndThrowable("rpc", "Cannot parse JSON parameters.", e);
            return null;
        }
        AuthClient client = getRpcClient(context, account);
        if (client == null) {
            DebugLog.warnWithTag("rpc", "Client null");
            return null;
        }
        return (JSONObject) client.call("autocomplete.location", userData);
    }

    public static AuthClient getRpcClient(Context context, Account account) {
        try {
            // Only RecoverableAuthException is caught here; it signals that the user must act, and
            // callers see it as a null client.
            return createRpcClient(context, account);
        } catch (RecoverableAuthException e) {
            DebugLog.debugWithTagAndThrowable("rpc", "Requested user auth", e);
            return null;
        }
    }

}
