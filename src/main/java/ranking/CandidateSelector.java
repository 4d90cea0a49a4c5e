/*
 * Receives candidates through offer and reports the chosen one through getBest, which is null if
 * nothing was offered.
 */
package ranking;

public interface CandidateSelector {
  void offer(Candidate candidate);

  Candidate getBest();
}
