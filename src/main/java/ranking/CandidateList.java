/*
 * Pairs the candidates to rank with a density count, which NotificationSelector treats as high
 * when it is 3 or more.
 */
package ranking;

import java.util.List;

public final class CandidateList {
  public List<Candidate> candidates;
  public int density;
}
