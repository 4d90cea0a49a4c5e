/*
 * Handles each start intent on the IntentService worker thread, inside the wake lock that
 * WakelockIntentService holds around handleWork. It first requires a selected account that has
 * completed a sync. It then turns the intent's extras and action into a list of Callables (sync,
 * pings, notify attempt, snooze, directions, speech wait) that share this service for client
 * creation, the notifyState cache and the speechReader. The tasks run one at a time on a
 * single-thread executor, and handleWork waits on each with a timeout before shutting the executor
 * down. Dismiss-unread and save actions are handled inline and return without running any task.
 */
package com.google.android.apps.scout.services;

import android.accounts.Account;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import app.notify.NavigationStarter;
import app.notify.PingSender;
import app.notify.ReadAloudController;
import app.notify.ShownCache;

import com.google.android.apps.scout.DebugLog;
import com.google.android.apps.scout.ScoutApplication;
import com.google.android.apps.scout.content.Notification;
import com.google.android.apps.scout.content.ProviderUtils;
import com.google.android.apps.scout.util.AppUtils;
import com.google.android.apps.scout.util.ScoutPreferences;
import com.google.android.apps.scout.util.ScoutRpc;
import com.google.android.apps.scout.util.UrlUtil;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;

import rpc.AuthClient;
import rpc.RecoverableAuthException;

/**
 * A service which runs assorted tasks, such as
 * <ul>
 * <li>requesting a sync
 * <li>responding to user interaction with a notification
 * </ul>
 */
public class TaskService extends WakelockIntentService {
  /**
   * One cache per service object, shared by every NotifyAttemptCallable this service creates.
   */
  ShownCache notifyState = new ShownCache();
  /**
   * Set by a read-aloud intent and read by SpeechWaitCallable; stopSpeech aborts it and sets it
   * back to null.
   */
  ReadAloudController speechReader;

  /**
   * Registered for the READ_STOP action in onCreate and unregistered in onDestroy.
   */
  private BroadcastReceiver readStopReceiver = new ReadStopReceiver(this);

  /**
   * Creates an IntentService. Invoked by your subclass's constructor.
   *
   * @param name Used to name the worker thread, important only for debugging.
   */
  public TaskService(String name) {
    super(name);
  }

  public TaskService() {
    this("TaskService");
  }

  /**
   * Creates an authenticated client for server requests.
   *
   * Returns null if the client cannot be created.
   */
  AuthClient createClient(Context context, Account account) {
    AuthClient client = null;
    try {
      client = ScoutRpc.createRpcClient(context, account);
    } catch (RecoverableAuthException e) {
      // The exception is only tracked and client stays null, so execution falls through to the
      // error branch below, both events are recorded, and null is returned; every caller in these
      // files treats null as a reason to skip its request.
      AppUtils.trackEvent(this, "taskService", "requestUserAuthFromBackgroundService", "", 0L);
    }
    // Also reached when createRpcClient returns null without throwing.
    if (client == null) {
      AppUtils.trackEvent(this, "taskService", "errorRpcClient", "", 0L);
      DebugLog.warnWithTag("task", "Failed to create authenticated client");
    }
    return client;
  }

  /**
   * Ends speech synthesis and cleans up resources.
   */
  final void stopSpeech() {
    if (speechReader != null) {
      speechReader.abort();
      // Nulling the field makes a second stopSpeech call do nothing.
      speechReader = null;
    }
  }

  /**
   * Requests a sync with the server.
   */
  public static void requestSync(Context context) {
    Intent taskIntent = new Intent(context, TaskService.class);
    // handleWork only checks that the extra is present, so the value put here does not matter; the
    // same holds for the ping and notify_attempt requests.
    taskIntent.putExtra("sync", true);
    context.startService(taskIntent);
  }

  /**
   * Push registration changed: requests a sync.
   */
  public static void updateRegistration(Context context) {
    requestSync(context);
  }

  private void broadcastMarkerChange(Context context, Notification notification) {
    try {
      Intent i = new Intent("com.google.android.apps.scout.MARKER_CHANGED");
      i.putExtra("notificationId", notification.getId());
      // The notification travels as JSON text; if toJson throws a JSONException, it is logged and
      // no broadcast is sent.
      i.putExtra("notification", notification.toJson().toString());
      context.sendBroadcast(i);
    } catch (JSONException e) {
      DebugLog.warnWithThrowable(
          "Unexpected exception while broadcasting marker change.", e);
    }
  }

  /**
   * Save this card.
   */
  private void saveCard(Context context, String cardId) {
    ProviderUtils providerUtils = ScoutApplication.from(context).getProviderUtils();

    long timeNow = System.currentTimeMillis();
    // When getNotification returns null, nothing is saved or broadcast.
    Notification notification = providerUtils.getNotification(cardId);
    if (notification != null) {
      // The modified and saved stamps get the same time value.
      notification.setModified(timeNow);
      notification.setSaved(timeNow);
      providerUtils.upsertNotification(notification);
      broadcastMarkerChange(context, notification);
    }
  }

  private void handleException(Exception e) {
    // In debuggable builds the exception is rethrown, wrapped in a RuntimeException, out of
    // handleWork; in other builds it is only logged and tracked.
    if (AppUtils.isDebuggableBuild(this)) {
      throw new RuntimeException(e);
    }
    DebugLog.errorWithTagAndThrowable("task", "Caught an exception.", e);
    AppUtils.trackException(this, e);
  }

  /**
   * Request that the TaskService send a ping.
   */
  public static void requestPing(Context context) {
    Intent taskIntent = new Intent(context, TaskService.class);
    taskIntent.putExtra("ping", true);
    context.startService(taskIntent);
  }

  /**
   * Request that the TaskService make a notification attempt.
   */
  public static void requestNotifyAttempt(Context context) {
    Intent taskIntent = new Intent(context, TaskService.class);
    taskIntent.putExtra("notify_attempt", true);
    context.startService(taskIntent);
  }

  @Override
  public void handleWork(Intent intent) {
    DebugLog.debugWithTag("task", "TaskService running.");
    // The handler is bound to the main thread's looper and passed to the notify attempt and the
    // speech reader, since this method runs on the IntentService worker thread.
    Handler handler = new Handler(Looper.getMainLooper());
    AppUtils.trackEvent(this, "taskService", "start", "", 0L);
    // A single thread runs queued tasks in the order they were added, so an ALARM intent runs its
    // sync before its ping of life.
    ExecutorService executor = Executors.newFixedThreadPool(1);
    try {
      Account account = ScoutPreferences.getSelectedAccount(this);
      if (account == null) {
        DebugLog.warnWithTag("task", "No account selected.");
        return;
      } else if (ScoutPreferences.getServerSyncTime(this, account.name) < 1) {
        DebugLog.warnWithTag("task", "Initial sync has not completed.");
        return;
      }

      // Checked before any task is built, so a dismiss intent runs nothing else even if it carries
      // task extras.
      if ("com.google.android.apps.scout.action.DISMISS_UNREAD".equals(intent.getAction())) {
        DebugLog.debugWithTag("task", "Dismissing unread cards.");
        ScoutPreferences.clearUnreadCards(this);
        return;
      }

      List<Callable<?>> tasks = Lists.newArrayList();
      // ALARM adds both the sync and the ping of life; the sync and ping_of_life extras each add
      // only their own task.
      if (intent.hasExtra("ALARM") || intent.hasExtra("sync")) {
        tasks.add(new SyncCallable(this, this, account));
      }
      if (intent.hasExtra("ALARM") || intent.hasExtra("ping_of_life")) {
        tasks.add(new PingOfLifeCallable(this, this, account));
      }
      // A ping extra adds no task unless PingSender.isSyncDue returns true.
      if (intent.hasExtra("ping") && PingSender.isSyncDue(this)) {
        tasks.add(new PingCallable(this, this, account));
      }
      if (intent.hasExtra("notify_attempt")) {
        tasks.add(new NotifyAttemptCallable(this, this, account, intent, handler));
      }

      if ("com.google.android.apps.scout.action.SNOOZE".equals(intent.getAction())) {
        tasks.add(new SnoozeCallable(this, this));
      }

      if ("com.google.android.apps.scout.action.DIRECTIONS".equals(intent.getAction())) {
        DebugLog.debugWithTag("task", "Starting directions.");

        String cardId = UrlUtil.getSegmentId(intent.getData());
        NavigationStarter navigationStarter = new NavigationStarter(this, cardId);
        tasks.add(new DirectionsCallable(this, navigationStarter));
      }

      // Save returns at once without submitting anything, so tasks already queued for the same
      // intent, say from a sync extra, are not run.
      if ("com.google.android.apps.scout.action.SAVE".equals(intent.getAction())) {
        DebugLog.debugWithTag("task", "Saving card.");

        String cardId = UrlUtil.getSegmentId(intent.getData());
        if (cardId != null) {
          saveCard(this, cardId);
        }
        return;
      }

      boolean readAloud = "com.google.android.apps.scout.action.READ_NOTIFICATION".equals(intent.getAction());
      if (readAloud) {
        DebugLog.debugWithTag("task", "Reading out aloud.");
        // Any reading still in progress is aborted before a new reader replaces it.
        stopSpeech();

        speechReader = new ReadAloudController(this, handler);
        final String cardId = UrlUtil.getSegmentId(intent.getData());

        // Without a card id the new reader is kept but no wait task is added, so nothing holds the
        // worker thread for speech.
        if (cardId != null) {
          speechReader.speakCard(cardId);
          tasks.add(new SpeechWaitCallable(this));
        } else {
          DebugLog.warnWithTag("task", "Missing or invalid card id.");
        }
      }

      // With an empty task list the try block ends without waiting, and only the finally block
      // runs.
      if (!tasks.isEmpty()) {
        List<Future<?>> futures = Lists.newArrayList();
        for (Callable<?> task : tasks) {
          futures.add(executor.submit(task));
        }

        int futureCount = futures.size();
        DebugLog.debugWithTag("task",
            "Waiting for " + futureCount + " task(s) to complete");

        for (Future<?> future : futures) {
          // Each future gets its own timeout, so two ordinary tasks can take up to 110 seconds in
          // all; a read-aloud intent allows 300 seconds for each of its tasks.
          long timeout = readAloud ? 300 : 55;
          try {
            // A failure or timeout of one task is only logged, and waiting moves on to the next
            // future.
            future.get(timeout, TimeUnit.SECONDS);
          } catch (InterruptedException e) {
            DebugLog.warnWithTagAndThrowable("task", "Task interrupted", e);
          } catch (ExecutionException e) {
            DebugLog.warnWithTagAndThrowable("task", "Task execution exception", e);
          } catch (TimeoutException e) {
            DebugLog.warnWithTagAndThrowable("task", "Timeout exception", e);
          }
        }
        return;
      }
    } catch (Exception e) {
      handleException(e);
    } finally {
      // Runs on every exit path, including the early returns, and tries to stop any task still
      // running after its timeout by interrupting it.
      executor.shutdownNow();
      DebugLog.debugWithTag("task", "TaskService exiting.");
    }
  }

  @Override
  public void onCreate() {
    super.onCreate();
    IntentFilter filter = new IntentFilter();
    filter.addAction("com.google.android.apps.scout.action.READ_STOP");
    registerReceiver(readStopReceiver, filter);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    try {
      // unregisterReceiver throws IllegalArgumentException for a receiver that is not registered;
      // that case is logged and not propagated out of onDestroy.
      unregisterReceiver(readStopReceiver);
    } catch (IllegalArgumentException e) {
      DebugLog.warnWithTagAndThrowable("task", "Unable to unregister broadcast receiver.", e);
    }
  }
}
