// Stand-in for the Google Analytics (v2) Tracker as another obfuscated name calls it (old card
// screen); Tracker implements it.
package com.google.analytics.tracking.android;

public interface bm {
  /** Sets a custom dimension. */
  void a(int index, String value);

  /** Sends an event. */
  void a(String category, String action, String label, Long value);
}
