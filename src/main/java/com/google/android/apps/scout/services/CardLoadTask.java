/*
 * Runs a card query off the main thread, ranks the returned notifications by distance from the
 * given location, keeps the nearest five and posts them, then tells the connected wearable nodes
 * that exploring has finished. doInBackground does all the loading in loadCards. onPostExecute
 * then runs onCardsLoaded on the UI thread, which sends an error message to the nodes when the
 * result is null and disconnects the service's clients in every case. The task reads the service's
 * apiClient and nodeIds fields, so those must be set before the task is executed.
 */
package com.google.android.apps.scout.services;

import android.location.Location;
import android.os.AsyncTask;
import android.os.Handler;

import com.google.android.apps.scout.DebugLog;
import com.google.android.apps.scout.ScoutApplication;
import com.google.android.apps.scout.content.Notification;
import com.google.android.apps.scout.content.NotificationComparator;
import com.google.android.apps.scout.content.NotificationQuery;
import com.google.android.apps.scout.content.ProviderUtils;
import com.google.android.apps.scout.content.QueryExecutor;
import com.google.android.apps.scout.content.QueryResult;
import com.google.android.apps.scout.util.NotificationHelper;
import com.google.android.apps.scout.util.ScoutPreferences;
import com.google.android.apps.scout.util.UnreadCard;
import com.google.android.apps.scout.util.WearableUtils;

import java.util.Collections;

final class CardLoadTask extends AsyncTask<Void, Void, QueryResult> {

  final QueryExecutor cardSource;
  final ScoutWearableListenerService service;
  final Handler handler;
  final NotificationQuery query;
  final Location location;

  CardLoadTask(ScoutWearableListenerService service, QueryExecutor cardSource,
      NotificationQuery query, Location location, Handler handler) {
    this.service = service;
    this.cardSource = cardSource;
    this.query = query;
    this.location = location;
    this.handler = handler;
  }

  /**
   * Returns null both when the query itself returns null and when any step throws; a non-null
   * result means the posting loop ran to the end and the finished message was sent.
   */
  protected QueryResult loadCards(Void... voids) {
    QueryResult result = null;
    try {
      DebugLog.debugWithTag("wearable", "Sending query to server.");
      result = cardSource.query(query);
      if (result != null) {
        int numberCards = result.notifications.size();
        DebugLog.debugWithTag("wearable",
            "Found " + numberCards + " cards.");
        ProviderUtils providerUtils = ScoutApplication.from(service).getProviderUtils();

        // Calculate distance / relevancy for reordering.
        for (Notification notification : result.notifications) {
          // Location.distanceTo gives meters, so a card 120 m from the request location gets
          // weight 120.0 before sorting.
          notification.setWeight(
              notification.getLocation().getLocation().distanceTo(location));
        }
        Collections.sort(result.notifications,
            NotificationComparator.getInstance());

        // Keeps at most five cards: with 3 results min(3, 5) = 3 keeps all of them, and with 8 it
        // keeps the first 5 in sorted order; subList is a view backed by the sorted list.
        result.notifications = result.notifications.subList(0,
            Math.min(result.notifications.size(), 5));

        // Bitmaps are fetched after trimming, so only the kept cards are downloaded.
        NotificationHelper.downloadBitmaps(service, result.notifications, location);

        // Each kept card is recorded as unread before any card is stored or shown.
        for (Notification notification : result.notifications) {
          UnreadCard unreadCard = new UnreadCard(notification.getId(), notification.getTitle());
          ScoutPreferences.addUnreadCard(service, unreadCard);
        }

        // One timestamp is taken so every card posted in this batch carries the same time.
        long timeNow = System.currentTimeMillis();
        for (Notification notification : result.notifications) {
          DebugLog.debugWithTag("wearable",
              "Notifying card " + notification.getTitle());

          providerUtils.upsertNotification(notification);

          // Only the first (closest) card is posted with these flags set.
          boolean local = notification.getId().equals(result.notifications.get(0).getId());
          NotificationHelper.showNotification(service, notification, handler, local, local, location, timeNow, local);
        }

        // Sent only when the whole success path completes; failures instead lead to the error
        // message in onCardsLoaded.
        WearableUtils.sendMessage(service.apiClient, "/exploring/finished", service.nodeIds,
            new byte[0]);
      }
    } catch (Exception e) {
      DebugLog.warnWithTagAndThrowable("wearable", "Unable to load data from server.", e);
      // Clearing the result makes onCardsLoaded report an error even when the failure came after
      // the query had returned cards.
      result = null;
    }
    return result;
  }

  protected void onCardsLoaded(QueryResult result) {
    if (result == null) {
      DebugLog.warnWithTag("wearable", "Error loading cards.");
      WearableUtils.sendMessage(service.apiClient, "/exploring/error", service.nodeIds,
          new byte[0]);
    }
    // Runs whether or not loading succeeded, so the clients are disconnected after every attempt.
    service.disconnectClients();
  }

  @Override
  protected QueryResult doInBackground(Void... params) {
    return loadCards(params);
  }

  @Override
  protected void onPostExecute(QueryResult result) {
    onCardsLoaded(result);
  }
}
