package com.google.android.apps.scout.content;

import com.google.android.apps.scout.DebugLog;
import com.google.android.apps.scout.util.JsonObjectCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callback for the Query RPC request.
 */
final class QueryRpcCallback implements JsonObjectCallback {
  final ContentCacheManager cacheManager;
  final QueryState state;
  final long s2CellId;

  QueryRpcCallback(ContentCacheManager cacheManager, QueryState state, long s2CellId) {
    this.cacheManager = cacheManager;
    this.state = state;
    this.s2CellId = s2CellId;
  }

  /**
   * Marks the query as failed.
   */
  @Override
  public void onEmpty() {
    // An empty reply counts as a failure, and no cell state is persisted.
    DebugLog.debug(String.format("Query RPC failed. s2CellId=%d", s2CellId));
    state.status = QueryStatus.UPDATE_FAILED;
  }

  /**
   * Handles the JSON response of the query.
   * Note that the named objects are present only if they are not null, so they need to be checked.
   *
   * @param object The QueryResponse Json object.
   */
  @Override
  public void onResult(JSONObject object) {
    try {
      // This key is required: when it is missing, the call throws and marks the query failed
      // before any data is written.
      state.nextMinChangedTime = object.getLong("nextMinChangedTime");
      // The next query of this cell asks only for data changed since this time.
      state.lastChangedTime = state.nextMinChangedTime;

      // Get notifications and content scores.
      JSONArray notifications =
              object.has("notifications") ? object.getJSONArray("notifications") : null;
      JSONArray contentScores =
              object.has("contentScores") ? object.getJSONArray("contentScores") : null;

      // Stays UPDATED_NO_CHANGES unless at least one array is present and non-empty; either array
      // alone is enough for UPDATED.
      state.status = QueryStatus.UPDATED_NO_CHANGES;
      if (notifications != null && notifications.length() > 0) {
        state.status = QueryStatus.UPDATED;
        cacheManager.providerUtils.syncNotifications(notifications, null);
      }
      if (contentScores != null && contentScores.length() > 0) {
        state.status = QueryStatus.UPDATED;
        cacheManager.providerUtils.replaceNotifications(contentScores);
      }

      // Persist the state of this cell.
      Map<Long, QueryState> queryStatesByCell = new HashMap<>();
      // Reached for every parsed reply, including replies with no changes, so the cell's
      // nextMinChangedTime is saved either way.
      queryStatesByCell.put(s2CellId, state);
      cacheManager.persistCells(queryStatesByCell);
    } catch (JSONException e) {
      DebugLog.warnWithThrowable("Failed to parse returned JSON from query", e);
      state.status = QueryStatus.UPDATE_FAILED;
    }
  }
}
