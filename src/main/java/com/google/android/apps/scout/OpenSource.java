package com.google.android.apps.scout;

/**
 * Where the current launch of the app came from.
 */
public enum OpenSource {
  
  /** Open by default. */
  DEFAULT,
  
  /** Opened by the user via a URL. */
  USER_URL_OPEN, 
  
  /** Opened from an Android notification. */
  FROM_ANDROID_NOTIFICATION;
  
}
