/*
 * Keeps the offered candidate with the smallest non-null distance. On equal distance, the earlier
 * candidate stays.
 */
package ranking;

public final class NearestSelector implements CandidateSelector {
  private Candidate best;

  @Override
  public Candidate getBest() {
    return best;
  }

  @Override
  public void offer(Candidate candidate) {
    if (best == null) {
      best = candidate;
    } else if (candidate.getDistance() < best.getDistance()) {
      best = candidate;
    }
  }
}
