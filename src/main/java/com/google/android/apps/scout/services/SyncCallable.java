/*
 * Performs a server sync for an account as a task on TaskService's executor. It creates an
 * authenticated client through TaskService.createClient and, only when that succeeds, runs a new
 * SyncManager's performSync.
 */
package com.google.android.apps.scout.services;

import android.accounts.Account;
import android.content.Context;

import app.notify.SyncManager;
import rpc.AuthClient;

import com.google.android.apps.scout.DebugLog;

import java.util.concurrent.Callable;

final class SyncCallable implements Callable<Void> {
  final TaskService taskService;
  final Context context;
  final Account account;

  SyncCallable(TaskService taskService, Context context, Account account) {
    this.taskService = taskService;
    this.context = context;
    this.account = account;
  }

  public Void runSync() {
    DebugLog.debugWithTag("task", "Sending sync");
    AuthClient client = taskService.createClient(context, account);
    if (client != null) {
      new SyncManager().performSync(context, account, client);
    }
    return null;
  }

  @Override
  public Void call() {
    return runSync();
  }
}
