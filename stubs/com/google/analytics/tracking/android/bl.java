// Stand-in for the Google Analytics (v2) Tracker as one obfuscated name calls it (card screen);
// Tracker implements it.
package com.google.analytics.tracking.android;

public interface bl {
  /** Sets a custom dimension. */
  void a(int index, String value);

  /** Sends an event. */
  void a(String category, String action, String label, Long value);
}
