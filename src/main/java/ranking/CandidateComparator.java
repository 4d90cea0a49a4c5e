/*
 * Orders candidates for one user location. With no location, higher score comes first. Otherwise
 * each candidate gets a relevance from its distance and accuracy: one clearly above 0.5 beats one
 * below, two above are ranked by score, and every other case is ranked by decayed distance.
 * applyDecay and computeRelevance are also used by NotificationSelector.
 */
package ranking;

import java.util.Comparator;

/**
 * Compare candidates taking into account their score and their distance from the user
 * using a mechanism called decay.
 *
 * The distance gets decayed by dividing it by 2^(0.5 * score) so higher scores
 * have the effect of making the point closer.
 */
public final class CandidateComparator implements Comparator {

  private UserLocation userLocation;

  public CandidateComparator(UserLocation userLocation) {
    this.userLocation = userLocation;
  }

  public static double applyDecay(double distM, double score) {
    return distM / Math.pow(2, 0.5 * score);
  }

  /**
   * Returns min(userAcc - dist + acc, 2 * min(acc, userAcc)) / (2 * userAcc). Example: userAcc 50,
   * acc 100 gives dist 20 → 100/100 = 1.0, dist 80 → 70/100 = 0.7, dist 110 → 40/100 = 0.4. The
   * result can exceed 0.5 only when acc is greater than userAcc / 2.
   */
  public static double computeRelevance(
      double userLocationAccuracy, Integer accuracyM, double distM) {
    if (accuracyM == null) {
      accuracyM = 100;
    }
    return Math.min(userLocationAccuracy - distM + accuracyM,
        2 * Math.min(accuracyM, userLocationAccuracy)) /
        (2 * userLocationAccuracy);
  }

  /**
   * If either value is NaN, no comparison holds, so this returns 1. compareAscending returns -1 in
   * that case.
   */
  public static int compareDescending(double aValue, double bValue) {
    return aValue == bValue ? 0 : (aValue > bValue ? -1 : 1);
  }

  public static int compareAscending(double aValue, double bValue) {
    return aValue == bValue ? 0 : (aValue > bValue ? 1 : -1);
  }

  public int compareCandidates(Candidate oA, Candidate oB) {
    if (userLocation == null) {
      return compareDescending(oA.getScore(), oB.getScore());
    }
    // A candidate without a location is treated as being at distance 0.
    double aDistm = oA.hasLocation() ? oA.getLocation().distanceTo(userLocation) : 0.0;
    double bDistm = oB.hasLocation() ? oB.getLocation().distanceTo(userLocation) : 0.0;
    // A missing user accuracy is taken as 1000, which with the default candidate accuracy of 100
    // gives relevance at most 0.1.
    float locAccuracy = userLocation.getAccuracy() != null ? userLocation.getAccuracy() :
        1000.0F;
    double aRelevance = computeRelevance(locAccuracy, oA.getAccuracy(), aDistm);
    double bRelevance = computeRelevance(locAccuracy, oB.getAccuracy(), bDistm);
    // A relevance of exactly 0.5 matches none of these three tests, so such pairs fall through to
    // the decayed-distance comparison.
    if (aRelevance > 0.5 && bRelevance < 0.5) {
      return -1;
    }
    if (bRelevance > 0.5 && aRelevance < 0.5) {
      return 1;
    }
    if (aRelevance > 0.5 && bRelevance > 0.5) {
      return compareDescending(oA.getScore(), oB.getScore());
    }
    // Example: a candidate 400 m away with score 2 decays to 400 / 2^1 = 200 and sorts before one
    // 300 m away with score 0.
    return compareAscending(applyDecay(aDistm, oA.getScore()), applyDecay(bDistm, oB.getScore()));
  }

  @Override
  public int compare(Object a, Object b) {
    return compareCandidates((Candidate) a, (Candidate) b);
  }
}
