/*
 * Per-call inputs for CandidateScorer.scoreCandidates: source ids that get the show-less or
 * show-more adjustment, and per source id a value compared against the recent-feed period. All
 * three must be non-null.
 */
package ranking;

import java.util.Collection;
import java.util.Map;

/**
 * Inputs for scoreCandidates.
 */
public final class ScoringContext {
  public Collection<String> showLessIds;
  public Collection<String> showMoreIds;
  public Map<String, Long> recentFeedTimes;
}
