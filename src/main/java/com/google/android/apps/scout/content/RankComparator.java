/*
 * Singleton built lazily; getInstance is synchronized, so two threads never create two instances.
 */
package com.google.android.apps.scout.content;

import java.util.Comparator;

/**
 * Sorts notifications by rank (server score), highest first; cards without a score go last.
 */
public final class RankComparator implements Comparator<Notification> {

  private static RankComparator instance = null;

  private RankComparator() {}

  public static synchronized RankComparator getInstance() {
    if (instance == null) {
      instance = new RankComparator();
    }
    return instance;
  }

  @Override
  public int compare(Notification one, Notification other) {
    // Null scores become negative infinity and sort last, and two nulls compare equal; compare(b,
    // a) reverses the order, so scores 3.0 and 5.0 put 5.0 first.
    double a = one.getScore() == null ? Double.NEGATIVE_INFINITY : one.getScore();
    double b = other.getScore() == null ? Double.NEGATIVE_INFINITY : other.getScore();
    return Double.compare(b, a);
  }
}
