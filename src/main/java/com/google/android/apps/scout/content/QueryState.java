package com.google.android.apps.scout.content;

import java.util.concurrent.CountDownLatch;

/**
* Query state for an s2Cell and min_changed_time.
*/
final class QueryState {
 /**
  * Initial value; QueryRpcCallback replaces it with the query outcome.
  */
 int status = QueryStatus.UPDATED;
 long lastChangedTime = 0L;
 long lastUpdateTime = 0L;
 // The minimum time to get data that arrived after this.
 long nextMinChangedTime = 0L;
 CountDownLatch latch = null;
}
