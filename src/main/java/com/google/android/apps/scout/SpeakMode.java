/*
 * SpeakModeSelector reads and stores these values through ScoutPreferences.
 */
package com.google.android.apps.scout;

/**
 * What an alert card reads aloud by itself: nothing, its title, or all of it.
 */
public enum SpeakMode {
  DONT_SPEAK,
  TITLE,
  ALL
}
