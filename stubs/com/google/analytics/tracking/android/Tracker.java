// Stand-in for the Google Analytics (v2) Tracker: it records each hit in the log, and sends
// nothing. The one-letter names are the obfuscated names some callers use.
package com.google.analytics.tracking.android;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class Tracker implements bl, bm {
  private final String trackingId;
  private final Map<Integer, String> dimensions = new TreeMap<Integer, String>();
  private boolean startSession;

  Tracker(String trackingId) {
    this.trackingId = trackingId;
  }

  public void sendEvent(String category, String action, String label, Long value) {
    send("event", "category=" + category + ";action=" + action + ";label=" + label
        + ";value=" + value);
  }

  public void sendView(String appScreen) {
    send("appview", "screen=" + appScreen);
  }

  public void sendException(String description, boolean fatal) {
    send("exception", "description=" + description + ";fatal=" + fatal);
  }

  public void setCustomDimension(int index, String value) {
    dimensions.put(index, value);
  }

  /** The next hit starts a new session. */
  public void setStartSession(boolean startSession) {
    this.startSession = startSession;
  }

  @Override
  public void a(int index, String value) {
    setCustomDimension(index, value);
  }

  @Override
  public void a(String category, String action, String label, Long value) {
    sendEvent(category, action, label, value);
  }

  public void a(boolean startSession) {
    setStartSession(startSession);
  }

  private synchronized void send(String type, String fields) {
    StringBuilder hit = new StringBuilder(type).append(' ').append(fields);
    for (Map.Entry<Integer, String> dimension : dimensions.entrySet()) {
      hit.append(";cd").append(dimension.getKey()).append('=').append(dimension.getValue());
    }
    if (startSession) {
      hit.append(";session=start");
      startSession = false;
    }
    Log.i("Analytics", trackingId + ": " + hit);
  }
}
