/*
 * Holds the TaskService it was registered for and, on any intent it receives, logs and calls
 * stopSpeech; the intent's contents are not read.
 */
package com.google.android.apps.scout.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.apps.scout.DebugLog;

/**
 * Stops reading a card aloud when the READ_STOP broadcast arrives (from the watch or the ongoing
 * notification).
 */
final class ReadStopReceiver extends BroadcastReceiver {
  final TaskService service;

  ReadStopReceiver(TaskService service) {
    this.service = service;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    DebugLog.debugWithTag("task", "Stop reading aloud.");
    service.stopSpeech();
  }
}
