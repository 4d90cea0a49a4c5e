/*
 * Keeps the highest-scored candidate offered, breaking equal scores in favour of the smaller
 * distance.
 */
package ranking;

/**
 * Utility class which selects the highest ranked candidate.
 */
public final class MaxRankSelector implements CandidateSelector {
  private Candidate best;

  @Override
  public Candidate getBest() {
    return best;
  }

  @Override
  public void offer(Candidate candidate) {
    if (best == null) {
      best = candidate;
    } else if (candidate.getScore() > best.getScore()) {
      best = candidate;
    } else if (candidate.getScore() == best.getScore()
        && candidate.getDistance() < best.getDistance()) {
      best = candidate;
    }
  }
}
