/*
 * Runs one cell update on a pool thread and reports its outcome through flags, a collection and a
 * latch shared with whoever submitted it. Each task calls updateCell, sets the failed, updated or
 * unchanged flag that matches the result, and records failed cell ids. It always counts down the
 * latch, so a caller waiting on a latch sized to the number of tasks wakes once every task has
 * finished.
 */
package com.google.android.apps.scout.content;

import com.google.android.apps.scout.DebugLog;

import java.util.Collection;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Wraps update of a single cell for use by a thread pool.
 */
final class CellUpdateTask implements Runnable {
  final ContentCacheManager cacheManager;
  final long lastChangedTime;
  final Long s2CellId;
  final AtomicBoolean failed;
  final Collection failedCells;
  final AtomicBoolean updated;
  final AtomicBoolean unchanged;
  final CountDownLatch latch;

  CellUpdateTask(ContentCacheManager cacheManager, long lastChangedTime, Long s2CellId,
                 AtomicBoolean failed, Collection failedCells, AtomicBoolean updated,
                 AtomicBoolean unchanged, CountDownLatch latch) {
    this.cacheManager = cacheManager;
    this.lastChangedTime = lastChangedTime;
    this.s2CellId = s2CellId;
    this.failed = failed;
    this.failedCells = failedCells;
    this.updated = updated;
    this.unchanged = unchanged;
    this.latch = latch;
  }

  @Override
  public void run() {
    try {
      UpdateResult updateResult =
          cacheManager.updateCell(lastChangedTime, s2CellId);
      // NOT_NEEDED matches none of these branches and sets no flag.
      if (updateResult == UpdateResult.UPDATE_FAILED) {
        failed.set(true);
        if (failedCells != null) {
          // The failed-cell collection is shared by every task, so additions lock on the
          // collection itself. When failedCells is null, only the failed flag records the failure.
          synchronized (failedCells) {
            failedCells.add(s2CellId);
          }
        }
      } else if (updateResult == UpdateResult.UPDATED) {
        updated.set(true);
      } else if (updateResult == UpdateResult.UPDATED_NO_CHANGES) {
        unchanged.set(true);
      }
    } catch (Exception e) {
      // An exception sets none of the flags, so apart from this log line the caller sees it the
      // same way as NOT_NEEDED.
      DebugLog.debugWithThrowable("Got exception", e);
    } finally {
      // Counting down in finally keeps the waiting caller from blocking forever when updateCell
      // throws.
      latch.countDown();
    }
  }
}
