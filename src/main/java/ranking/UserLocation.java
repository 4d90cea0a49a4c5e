package ranking;

/**
 * A location with an optional accuracy that can measure its distance to another location.
 */
public interface UserLocation {
  boolean isFixed();

  double getLatitude();

  double getLongitude();

  /**
   * May return null, in which case CandidateComparator substitutes 1000.
   */
  Float getAccuracy();

  double distanceTo(UserLocation oLocation);
}
