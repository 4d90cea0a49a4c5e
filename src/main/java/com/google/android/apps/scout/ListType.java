/*
 * FeedPreviewCards checks only for DISTANCE; any other value shows the saved time.
 */
package com.google.android.apps.scout;

/**
 * What a list of preview cards shows under each title: when the card was saved, or how far away it
 * is.
 */
public enum ListType {
  SAVED,
  DISTANCE
}
