/*
 * Sends a ping of life as a task on TaskService's executor, using the same PingSender as
 * PingCallable but with no location; nothing is sent when createClient returns null.
 */
package com.google.android.apps.scout.services;

import android.accounts.Account;
import android.content.Context;

import app.notify.PingSender;
import rpc.AuthClient;

import com.google.android.apps.scout.DebugLog;

import java.util.concurrent.Callable;

final class PingOfLifeCallable implements Callable<Void> {
  final TaskService taskService;
  final Context context;
  final Account account;

  PingOfLifeCallable(TaskService taskService, Context context, Account account) {
    this.taskService = taskService;
    this.context = context;
    this.account = account;
  }

  public Void sendPingOfLife() {
    DebugLog.debugWithTag("task", "Sending ping of life");
    AuthClient client = taskService.createClient(context, account);
    if (client != null) {
      // The null location argument is the only difference from PingCallable's call.
      new PingSender().sendPing(context, account, client, null);
    }
    return null;
  }

  @Override
  public Void call() {
    return sendPingOfLife();
  }
}
