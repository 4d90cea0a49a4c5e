/*
 * Wraps a NavigationStarter in a Callable so TaskService can run it on its executor; call blocks
 * in awaitReady until the starter is ready and always returns null.
 */
package com.google.android.apps.scout.services;

import app.notify.NavigationStarter;

import com.google.android.apps.scout.DebugLog;

import java.util.concurrent.Callable;

final class DirectionsCallable implements Callable<Void> {
  final TaskService taskService;
  final NavigationStarter navigation;

  DirectionsCallable(TaskService taskService, NavigationStarter navigation) {
    this.taskService = taskService;
    this.navigation = navigation;
  }

  public Void startNavigation() {
    DebugLog.debugWithTag("task", "Starting nav intent.");
    navigation.awaitReady();
    return null;
  }

  @Override
  public Void call() {
    return startNavigation();
  }
}
