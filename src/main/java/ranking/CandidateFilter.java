package ranking;

/**
 * Additional filter on which candidates may be selected.
 */
public interface CandidateFilter {
  /**
   * Returning false skips the candidate. A null filter passes every candidate.
   */
  boolean accepts(Candidate candidate, UserLocation userLocation);
}
