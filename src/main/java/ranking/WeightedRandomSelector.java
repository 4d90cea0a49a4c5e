/*
 * Picks one offered candidate at random, with probability proportional to exp(weightFactor ×
 * score), keeping only a running total of weights.
 */
package ranking;

public final class WeightedRandomSelector implements CandidateSelector {
  private final double weightFactor;
  private Candidate best;
  private double totalWeight = 0;

  public WeightedRandomSelector(double weightFactor) {
    this.weightFactor = weightFactor;
  }

  @Override
  public Candidate getBest() {
    return best;
  }

  @Override
  public void offer(Candidate candidate) {
    totalWeight += Math.exp(weightFactor * candidate.getScore());
    if (best == null) {
      best = candidate;
    } else if (Math.random() * totalWeight < Math.exp(weightFactor * candidate.getScore())) {
      best = candidate;
    }
  }
}
