// Stand-in for Google Analytics (v2) EasyTracker under the obfuscated name some callers use:
// a() is the shared EasyTracker, b() its Tracker.
package com.google.analytics.tracking.android;

public final class n_2 {
  private n_2() {}

  public static EasyTracker a() {
    return EasyTracker.getInstance();
  }

  public static Tracker b() {
    return EasyTracker.getTracker();
  }
}
