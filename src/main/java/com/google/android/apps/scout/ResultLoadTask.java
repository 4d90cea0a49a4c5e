package com.google.android.apps.scout;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.android.apps.scout.content.FilterType;
import com.google.android.apps.scout.content.QueryResult;

/**
 * Loads one page of results off the main thread, then applies it on the main thread to the
 * activity that owns the request.
 */
final class ResultLoadTask
        extends AsyncTask<Void, Void, QueryResult> {
  final ReloadTask request;
  
  ResultLoadTask(final ReloadTask request) {
    this.request = request;
  }

  @Override
  protected QueryResult doInBackground(final Void... params) {
    return fetchResults(params);
  }

  @Override
  protected void onPostExecute(final QueryResult result) {
    deliverResults(result);
  }

  /**
   * Any exception becomes a null result, which deliverResults shows as an error instead of failing
   * the task.
   */
  protected QueryResult fetchResults(final Void... params) {
    QueryResult result;
    try {
      result = request.activity.cardRepository.query(request.query);
      return result;
    } catch (Exception e) {
      result = null;
      DebugLog.warnWithTagAndThrowable(
          "main", "Unhandled exception in background task.", e);
    }
    return result;
  }

  protected void deliverResults(final QueryResult result) {
    // Cleared before the destroyed check so a finished request is never left marked as running.
    request.running = false;

    // Handle interrupts.
    if (request.activity.destroyed) {
      return;
    }

    // Deal with an error case.
    if (result == null) {
      request.activity.cardStrip.setError(true);
      return;
    } 
    // Set only for non-null results, so an error leaves the request not done.
    request.done = true;

    // Cancelled, don't append.
    if (request.activity.cardStrip.isAppendBlocked() || request.cancelled) {
      request.activity.cardStrip.onCardsLoaded(false);
    } else if (request.query.getQueryFilter().filterType.equals(FilterType.ID) && 
        !result.notifications.isEmpty()) {
      request.activity.openNotification(result.notifications.get(0));
    } else {

      // Set up a query task to load the next page.
      request.activity.queryTask = TextUtils.isEmpty(result.cursor) 
          ? null 
          : new ReloadTask(
              request.activity, request.query.setCursor(result.cursor), null);

      // Update the card strip.
      request.activity.cardStrip.addCards(result.notifications);
      // Relies on queryTask being assigned just above; an empty cursor leaves it null, which ends
      // paging.
      request.activity.cardStrip.onCardsLoaded(request.activity.queryTask != null);

      // Scroll to a particular marker if one is provided.
      if (request.selectedId != null) {
        if (request.activity.cardStrip.selectCardById(request.selectedId, false, false) == null) {
          // Scroll to first card if we can't find the marker_tag
          request.activity.cardStrip.selectCard(
              0, false, false);
        }
        request.activity.cardStrip.refresh();
      }
    }
    
    // Update the card strip for saved cards, the empty state and the map.
    request.activity.cardStrip.setSavedMode(request.query.getQueryFilter().filterType.equals(FilterType.SAVED));
    request.activity.updateEmptyState();
    request.activity.mapFragment.refresh(true);
    request.activity.hasResults = true;
  }
}
