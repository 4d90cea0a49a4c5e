// Stand-in for Google Analytics (v2) EasyTracker: one shared Tracker, a screen view recorded for
// each activity start; nothing is sent. a()/b()/a(Context) are obfuscated names callers use.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

public class EasyTracker {
  private static EasyTracker instance;
  private Context context;
  private Tracker tracker;
  private int activitiesActive;

  public static synchronized EasyTracker getInstance() {
    if (instance == null) {
      instance = new EasyTracker();
    }
    return instance;
  }

  public static Tracker getTracker() {
    EasyTracker easyTracker = getInstance();
    synchronized (easyTracker) {
      if (easyTracker.tracker == null) {
        // The tracking id is fixed here; the library's EasyTracker reads it from the app's
        // ga_trackingId resource.
        easyTracker.tracker = GoogleAnalytics.getInstance(easyTracker.context).getTracker("easy");
      }
      return easyTracker.tracker;
    }
  }

  public synchronized void setContext(Context context) {
    if (context != null) {
      this.context = context.getApplicationContext();
    }
  }

  public void activityStart(Activity activity) {
    setContext(activity);
    synchronized (this) {
      activitiesActive++;
    }
    getTracker().sendView(activity.getClass().getCanonicalName());
  }

  public synchronized void activityStop(Activity activity) {
    if (activitiesActive > 0) {
      activitiesActive--;
    }
  }

  public static EasyTracker a() {
    return getInstance();
  }

  public static Tracker b() {
    return getTracker();
  }

  public void a(Context context) {
    setContext(context);
  }
}
