/*
 * Blocks a TaskService executor thread in speakAndWait on the service's current speechReader, so
 * the service's wait on this task lasts as long as the reading, up to its 300-second timeout.
 */
package com.google.android.apps.scout.services;

import com.google.android.apps.scout.DebugLog;

import java.util.concurrent.Callable;

final class SpeechWaitCallable implements Callable<Void> {
  final TaskService taskService;

  SpeechWaitCallable(TaskService taskService) {
    this.taskService = taskService;
  }

  public Void awaitSpeechEnd() {
    DebugLog.debugWithTag("task", "Awaiting end of TTS.");
    taskService.speechReader.speakAndWait();
    return null;
  }

  @Override
  public Void call() {
    return awaitSpeechEnd();
  }
}
