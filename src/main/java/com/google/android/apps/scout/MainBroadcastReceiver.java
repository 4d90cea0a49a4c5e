/*
 * Routes app-wide broadcasts to the main activity. createIntentFilter builds the action set the
 * receiver must be registered with. onReceive compares the incoming action against the same
 * strings in turn and calls into the activity's card strip, filter selector, map fragment, pending
 * query task or banner. The strings in the filter and in onReceive must match exactly, because an
 * action handled here but absent from the filter is never delivered. The screen on/off and marker
 * batch actions are only logged.
 */
package com.google.android.apps.scout;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.google.android.apps.scout.content.FilterType;
import com.google.android.apps.scout.content.Notification;
import com.google.android.apps.scout.content.QueryFilter;
import com.google.android.apps.scout.util.ScoutPreferences;

import org.json.JSONException;
import org.json.JSONObject;

final class MainBroadcastReceiver
    extends BroadcastReceiver {

  final MainActivity activity;

  MainBroadcastReceiver(final MainActivity activity) {
    this.activity = activity;
  }

  /**
   * Registers twelve actions, the two system screen actions plus ten app-specific ones, and each
   * has a matching branch in onReceive.
   */
  public IntentFilter createIntentFilter() {
    final IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
    intentFilter.addAction(Intent.ACTION_SCREEN_ON);
    intentFilter.addAction("com.google.android.apps.scout.ACCOUNT_RESET");
    intentFilter.addAction("com.google.android.apps.scout.CARD_SELECTED");
    intentFilter.addAction("com.google.android.apps.scout.FEEDS_CHANGED");
    intentFilter.addAction("com.google.android.apps.scout.LOAD_MORE");
    intentFilter.addAction("come.google.android.apps.scout.MARKER_BATCH_CHANGED_INTENT");
    intentFilter.addAction("com.google.android.apps.scout.MARKER_CHANGED");
    intentFilter.addAction("com.google.android.apps.scout.MODE_CHANGED");
    intentFilter.addAction("com.google.android.apps.scout.NOTIFICATIONS_RESUMED");
    intentFilter.addAction("com.google.android.apps.scout.NOTIFICATIONS_SNOOZED");
    intentFilter.addAction("com.google.android.apps.scout.RELOAD");
    return intentFilter;
  }

  @Override
  public void onReceive(final Context context, final Intent intent) {
    // getAction is used without a null check, relying on the registered filter to deliver only
    // intents that carry one of its actions.
    if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {

      // The screen is now off.
      DebugLog.debugWithTag("main", "Screen off broadcast received.");
    } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {

      // The screen is now on.
      DebugLog.debugWithTag("main", "Screen on broadcast received.");
    } else if (intent.getAction().equals("com.google.android.apps.scout.ACCOUNT_RESET")) {

      // If the account is reset, kick out of the app.
      DebugLog.debugWithTag("main", "Account reset broadcast received.");
      activity.finish();
    } else if (intent.getAction().equals("com.google.android.apps.scout.CARD_SELECTED")) {

      // Select the given card in the card strip.
      DebugLog.debugWithTag("main", "Card selected broadcast received.");
      final String cardId = intent.getStringExtra("cardId");
      // The cardId extra is read with no null check and passed to the card strip together with the
      // activity's external-launch flag.
      activity.cardStrip.selectCardById(cardId, true, activity.isExternalLaunch());
    } else if (intent.getAction().equals("com.google.android.apps.scout.FEEDS_CHANGED")) {

      // Feeds have changed, update the filter tray and the map.
      DebugLog.debugWithTag("main", "Feeds changed broadcast received.");
      activity.filterSelector.loadCategories();
      // The map is given the feed list re-read from the card provider, so the filter tray and the
      // map both reflect the updated feeds.
      activity.mapFragment.setFeeds(activity.cardProvider.getFeeds());
    } else if (intent.getAction().equals("com.google.android.apps.scout.LOAD_MORE")) {

      // When there is a pending query that isn't running, launch it.
      DebugLog.debugWithTag("main", "Load more broadcast received.");
      // Only a pending task that is not already running is started, so repeated load-more
      // broadcasts during a page load do not start it twice. When there is no next page, queryTask
      // is null and nothing happens.
      if (activity.queryTask != null && !activity.queryTask.isRunning()) {
        activity.queryTask.run();
      }
    } else if (intent.getAction().equals("come.google.android.apps.scout.MARKER_BATCH_CHANGED_INTENT")) {

      // Batch of markers have changed.
      DebugLog.debugWithTag("main", "Marker batch changed broadcast received.");
    } else if (intent.getAction().equals("com.google.android.apps.scout.MARKER_CHANGED")) {

      // Pass along the changed notification to the card strip and the map.
      DebugLog.debugWithTag("main", "Marker changed broadcast received.");
      try {
        final String notificationJson = intent.getStringExtra("notification");
        // Malformed JSON makes the JSONObject constructor throw JSONException, which is swallowed,
        // so the card strip and map keep their current state.
        final Notification notification =
            new Notification(new JSONObject(notificationJson));
        activity.cardStrip.updateCard(notification);
        activity.mapFragment.showNotification(notification);
      } catch (JSONException e) {
        // Don't replace notification on an error.
      }
    } else if (intent.getAction().equals("com.google.android.apps.scout.MODE_CHANGED")) {

      // If the notification mode has changed, change filter selector to
      // match.
      activity.updateBannerVisibility();
      // Banner visibility is refreshed first, then the filter selector is set from the
      // notification mode stored in preferences.
      activity.filterSelector.setFilter(ScoutPreferences.getNotificationMode(activity));
    } else if (intent.getAction().equals("com.google.android.apps.scout.NOTIFICATIONS_RESUMED")) {

      DebugLog.debugWithTag("main", "Notifications resumed broadcast received.");
      activity.updateBannerVisibility();

    } else if (intent.getAction().equals("com.google.android.apps.scout.NOTIFICATIONS_SNOOZED")) {

      DebugLog.debugWithTag("main", "Notifications snoozed broadcast received.");
      activity.updateBannerVisibility();

    } else if (intent.getAction().equals("com.google.android.apps.scout.RELOAD")) {
      // Falls back to a RECOMMENDED filter when none is set yet. allowExpandRadius is true
      // whenever the extra is present, whatever its value.
      DebugLog.debugWithTag("main", "Reload broadcast received.");

      // force a reload when this is received.
      activity.reload(
          activity.filter == null
          ? new QueryFilter(FilterType.RECOMMENDED)
          : activity.filter,
          intent.hasExtra("allowExpandRadius"),
          true);
    }
  }

}
