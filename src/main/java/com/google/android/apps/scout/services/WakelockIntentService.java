package com.google.android.apps.scout.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;

import com.google.android.apps.scout.DebugLog;

/**
 * Exercises a wake lock to ensure completion of delivered intents.
 */
public abstract class WakelockIntentService extends IntentService {
  /**
   * Static, so one lock is shared by every subclass and every instance.
   */
  private static WakeLock wakeLock = null;
  private static long acquiredAt = 0;
  private static long releasedAt = 0;

  /**
   * Creates an IntentService. Invoked by your subclass's constructor.
   *
   * @param name Used to name the worker thread, important only for debugging.
   */
  public WakelockIntentService(String name) {
    super(name);
    // If the process dies before onHandleIntent returns, the intent is delivered again.
    setIntentRedelivery(true);
  }

  public static synchronized WakeLock getWakeLock(Context context) {
    if (wakeLock == null) {
      PowerManager pwrm = (PowerManager) (context.getSystemService(Context.POWER_SERVICE));
      wakeLock = pwrm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "com.google.android.apps.scout.WAKE_LOCK");
      // Reference counted: each acquire must be matched by one release.
      wakeLock.setReferenceCounted(true);
    }
    return wakeLock;
  }

  /**
   * Starts a WakelockService with the specified extras.
   */
  public static void startWakelockService(Context context, Class<?> serviceClass,
      Bundle extras) {
    Intent taskIntent = new Intent(context, serviceClass);
    if (extras != null) {
      taskIntent.putExtras(extras);
    }
    context.startService(taskIntent);
  }

  /**
   * Override this method to handle incoming requests.
   */
  public abstract void handleWork(Intent intent);

  @Override
  protected synchronized void onHandleIntent(Intent intent) {
    try {
      // Each intent takes its own hold on the counted lock, matched by the release below;
      // acquiredAt records the latest acquire.
      getWakeLock(this).acquire();
      acquiredAt = System.currentTimeMillis();
      handleWork(intent);
    } finally {
      // Release runs even when handleWork throws. A failing release is logged so it does not
      // replace that exception.
      try {
        getWakeLock(this).release();
        releasedAt = System.currentTimeMillis();
        long held = releasedAt - acquiredAt;
        DebugLog.debug(
            "Wake lock released successfully after " + held + "ms.");
      } catch (RuntimeException e) {
        DebugLog.errorWithThrowable("Cannot release wake lock.", e);
      }
    }
  }
}
