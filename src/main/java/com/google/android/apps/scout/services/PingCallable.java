/*
 * Sends a ping carrying the last saved location as a task on TaskService's executor; it returns
 * null and skips the ping when createClient cannot make an authenticated client.
 */
package com.google.android.apps.scout.services;

import android.accounts.Account;
import android.content.Context;
import android.location.Location;

import app.notify.PingSender;
import rpc.AuthClient;

import com.google.android.apps.scout.DebugLog;
import com.google.android.apps.scout.util.ScoutPreferences;

import java.util.concurrent.Callable;

final class PingCallable implements Callable<Void> {
  final TaskService taskService;
  final Context context;
  final Account account;

  PingCallable(TaskService taskService, Context context, Account account) {
    this.taskService = taskService;
    this.context = context;
    this.account = account;
  }

  public Void sendPing() {
    DebugLog.debugWithTag("task", "Sending ping");
    AuthClient client = taskService.createClient(context, account);
    if (client != null) {
      // Unlike the ping of life, this ping includes the location.
      Location location = ScoutPreferences.getLastLocation(context);
      new PingSender().sendPing(context, account, client, location);
    }
    return null;
  }

  @Override
  public Void call() {
    return sendPing();
  }
}
