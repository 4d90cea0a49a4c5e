/*
 * Runs NotificationHelper.snooze with the given context and false as a task on TaskService's
 * executor, and always returns null.
 */
package com.google.android.apps.scout.services;

import android.content.Context;

import com.google.android.apps.scout.DebugLog;
import com.google.android.apps.scout.util.NotificationHelper;

import java.util.concurrent.Callable;

final class SnoozeCallable implements Callable<Void> {
  final TaskService taskService;
  final Context context;

  SnoozeCallable(TaskService taskService, Context context) {
    this.taskService = taskService;
    this.context = context;
  }

  public Void snoozeUntilTomorrow() {
    DebugLog.debugWithTag("task", "Snoozing until tomorrow.");
    NotificationHelper.snooze(context, false);
    return null;
  }

  @Override
  public Void call() {
    return snoozeUntilTomorrow();
  }
}
