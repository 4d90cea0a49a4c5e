/*
 * Makes one notification attempt for the selected account as a task on TaskService's executor. It
 * builds an authenticated client through TaskService.createClient and does nothing when that
 * returns null. Otherwise it hands the last saved location, TaskService's shared notifyState cache
 * and the main-thread handler to a new NotificationSender.
 */
package com.google.android.apps.scout.services;

import android.accounts.Account;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Handler;

import app.notify.NotificationSender;
import rpc.AuthClient;

import com.google.android.apps.scout.DebugLog;
import com.google.android.apps.scout.util.ScoutPreferences;

import java.util.concurrent.Callable;

final class NotifyAttemptCallable implements Callable<Void> {
  final TaskService taskService;
  final Context context;
  final Account account;
  final Intent intent;
  final Handler handler;

  NotifyAttemptCallable(TaskService taskService, Context context, Account account,
      Intent intent, Handler handler) {
    this.taskService = taskService;
    this.context = context;
    this.account = account;
    this.intent = intent;
    this.handler = handler;
  }

  public Void sendNotifyAttempt() {
    DebugLog.debugWithTag("task", "Starting notify attempt");
    AuthClient client = taskService.createClient(context, account);
    if (client != null) {
      Location location = ScoutPreferences.getLastLocation(context);
      NotificationSender sender = new NotificationSender();
      // A notify_with extra names a card id to pass as the pending card; without it the sender
      // gets no pending id.
      if (intent.hasExtra("notify_with")) {
        sender.setPendingCardId(intent.getStringExtra("notify_with"));
      }
      sender.makeAttempt(context, account, client, taskService.notifyState, location, handler);
    }
    return null;
  }

  @Override
  public Void call() {
    return sendNotifyAttempt();
  }
}
