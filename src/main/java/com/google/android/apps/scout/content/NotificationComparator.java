package com.google.android.apps.scout.content;

import java.util.Comparator;

/**
 * Sorts notifications.
 */
public final class NotificationComparator implements Comparator {
  /**
   * One shared instance, created on first request. getInstance is synchronized, so two threads
   * cannot create separate instances.
   */
  private static NotificationComparator instance = null;

  private NotificationComparator() {}

  public static synchronized NotificationComparator getInstance() {
    if (instance == null) {
      instance = new NotificationComparator();
    }
    return instance;
  }

  /**
   * Compares two notifications by weight.
   *
   * @return -1 if the first notification has the lower weight, 0 if the weights are equal, or 1 if
   * the first notification has the higher weight.
   */
  public int compareByWeight(Notification one, Notification other) {
    // Sorting is ascending by weight, lowest first; for example, weights 3, 1, 2 sort to 1, 2, 3.
    return (one.getWeight() == other.getWeight()) ? 0 :
        ((one.getWeight() > other.getWeight()) ? 1 : -1);
  }

  @Override
  public int compare(Object one, Object other) {
    return this.compareByWeight((Notification) one, (Notification) other);
  }
}
