/*
 * Answers notification queries for an account. SAVED and RECENT queries are served from the local
 * store. An ID query fetches that one notification's contents by RPC, and every other filter type
 * runs a remote search. Search results become Notification objects, and their status fields are
 * taken from the local copy when one exists. A failed RPC gives a null result instead of throwing,
 * while a null server reply leaves an empty result.
 */
package com.google.android.apps.scout.content;

import com.google.common.collect.Lists;

import android.accounts.Account;
import android.content.Context;

import com.google.android.apps.scout.ScoutApplication;
import com.google.android.apps.scout.DebugLog;
import com.google.android.apps.scout.util.ScoutRpc;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rpc.RpcException;

public class RpcCardProvider implements QueryExecutor {
    private static final String TAG = RpcCardProvider.class.getName();

    private Context context;
    /**
     * The local store comes from the application object. It supplies the saved and recent lists
     * and the local status that is copied onto search results.
     */
    private ProviderUtils dataStore;
    private Account account;

    public RpcCardProvider(Context context, Account account) {
        this.context = context;
        this.account = account;
        this.dataStore = ScoutApplication.from(context).getProviderUtils();
    }

    @Override
    public QueryResult query(NotificationQuery query) {
        FilterType filterType = query.getQueryFilter().filterType;
        if (filterType.equals(FilterType.SAVED) || filterType.equals(FilterType.RECENT)) {
            // Return local result for saved or recent cards.
            return loadLocalResults(query);
        } else {
            return searchRemote(query);
        }
    }

    private QueryResult searchRemote(NotificationQuery query) {
        DebugLog.debugWithTag(TAG, "Beginning search RPC for query " + query.toString());
        long startTime = System.currentTimeMillis();

        QueryResult result = new QueryResult();
        // The list starts empty so the load methods can append to it, and a null server reply
        // still leaves a non-null empty result.
        result.notifications = Lists.newArrayList();
        try {
            if (FilterType.ID.equals(query.getQueryFilter().filterType)) {
                loadContents(query, result);
            } else {
                loadSearchResults(query, result);
            }
            long endTime = System.currentTimeMillis();
            DebugLog.debugWithTag(TAG,
                    String.format("Returned %d cards in %d ms.",
                            result.notifications.size(), endTime - startTime));
        } catch (RpcException e) {
            DebugLog.warnWithTagAndThrowable(TAG, "Search call failed.", e);
            // Null, not an empty result, tells the caller the RPC failed. A null reply without an
            // exception returns the empty list built above.
            result = null;
        }
        return result;
    }

    private void loadSearchResults(NotificationQuery query, QueryResult result) throws RpcException {
        // At most one of publisher and category is set, and only when the filter type matches. For
        // example, a PUBLISHER filter with value X sends publisher X and category null, while a
        // RECOMMENDED filter sends both as null.
        String publisher =
                FilterType.PUBLISHER.equals(query.getQueryFilter().filterType) ?
                        query.getQueryFilter().filterValue : null;
        String category =
                FilterType.CATEGORY.equals(query.getQueryFilter().filterType) ?
                        query.getQueryFilter().filterValue : null;

        JSONObject rpcResult = ScoutRpc.search(
                context, account,
                query.getCenterLat(), query.getCenterLng(),
                query.getRadius(),
                publisher, category,
                query.getLimit(),
                query.getMinCount(),
                query.getCursor(),
                query.isAutoExpandSearch());
        if(null == rpcResult) {
            DebugLog.errorWithTag(TAG, "Null data from search method.");
            return;
        }

        JSONArray notifications = rpcResult.optJSONArray("notifications");
        JSONArray contents = rpcResult.optJSONArray("contents");
        // Without these keys, radius falls back to the requested radius and cursor is null.
        result.radius = rpcResult.optDouble("radius", query.getRadius());
        result.cursor = rpcResult.optString("cursor", null);
        if (notifications == null || contents == null) {
            // A reply that lacks either array (nothing matched) has no cards to add.
            return;
        }
        // The two arrays are read in parallel by index, so contents element i is merged into
        // notification i. If contents is shorter, getJSONObject throws JSONException for the
        // missing index, and that entry is skipped by the catch below.
        for (int i = 0; i < notifications.length(); i++) {
            try {
                Notification notification = new Notification(notifications.getJSONObject(i));
                notification.readJson(contents.getJSONObject(i));
                // overrides status fields with local status fields by notification ID, if present
                Notification localNotification = dataStore.getNotification(notification.getId());
                if(localNotification != null) {
                    notification.copyStatusFrom(localNotification);
                }
                result.notifications.add(notification);
            } catch (JSONException ex) {
                // A malformed entry is logged and dropped, and the loop goes on with the next
                // index.
                DebugLog.errorWithTagAndThrowable(TAG, "Invalid notification json", ex);
            }
        }
    }

    private QueryResult loadLocalResults(NotificationQuery query) {
        QueryResult result;
        switch(query.getQueryFilter().filterType) {
            case RECENT:
                result = new QueryResult(dataStore.getShownNotifications(), 0, null);
                break;
            case SAVED:
                result = new QueryResult(dataStore.getSavedNotifications(), 0, null);
                break;
            // query() calls this method only for RECENT and SAVED, so this branch is not reached
            // from there.
            default:
                // return empty result
                result = new QueryResult();
                break;
        }
        return result;
    }

    private void loadContents(NotificationQuery query, QueryResult result) throws RpcException {
        // The filter's value is wrapped as a one-element ID array, so an ID query fetches exactly
        // one notification.
        final String[] notificationIds = { query.getQueryFilter().filterValue };
        JSONObject rpcResult = ScoutRpc.getNotificationContents(context, this.account, notificationIds);
        if (null == rpcResult) {
            DebugLog.errorWithTag(TAG, "Null data from GetContents method.");
        } else {
            // ScoutRpc.loadContents appends straight into result.notifications. Unlike search, no
            // local status is copied onto these notifications.
            ScoutRpc.loadContents(context, rpcResult, result.notifications);
        }
    }
}
