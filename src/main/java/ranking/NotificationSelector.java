/*
 * Picks the candidate to notify about. It sorts the list in place with CandidateComparator, then
 * returns the first candidate that passes the optional filter and the location checks: decayed
 * distance within 200 or 500 m, proximity for 0x80-flagged candidates, and decayed relevance
 * unless showing regardless of location. A static flag switches the per-decision log messages on
 * or off.
 */
package ranking;

import java.util.Collections;
import java.util.logging.Logger;

/**
 * Given a list of content sorted by score and a user location, select the most relevant piece
 * of content. Override this class if you need to provide another definition of relevance.
 */
public class NotificationSelector {
  private final Logger logger = Logger.getLogger(NotificationSelector.class.getName());
  private static boolean loggingEnabled = true;

  public static void setLoggingEnabled(boolean enabled) {
    loggingEnabled = enabled;
  }


  public Candidate selectNotification(final CandidateList candidateList,
      final UserLocation userLocation, boolean isExploring, boolean shouldShowRegardlessLocation,
      CandidateFilter candidateFilter) {
    // The sort mutates the caller's list. An IllegalArgumentException from the sort is printed,
    // and the loop walks whatever order the list was left in.
    try {
      Collections.sort(candidateList.candidates, new CandidateComparator(userLocation));
    } catch (IllegalArgumentException e) {
      e.printStackTrace();
    }

    boolean highDensity = candidateList.density >= 3;
    if (loggingEnabled) {
      logger.info(highDensity ? "We are in an area with lots of data." :
          "We are in a low density area.");
    }
    // Example: density 5 while not exploring gives 200 m, and density 5 while exploring or density
    // 2 gives 500 m.
    double maxDistance = highDensity && !isExploring ? 200 : 500;

    for (Candidate candidate : candidateList.candidates) {
      if (candidateFilter != null && !candidateFilter.accepts(candidate, userLocation)) {
        continue;
      }
      // Without a user location, only candidates lacking a location can be returned.
      if (userLocation == null) {
        if (candidate.hasLocation()) {
          continue;
        }
        return candidate;
      } else if (!candidate.hasLocation()) {
        return candidate;
      }

      // Check distance
      double distM = candidate.getLocation().distanceTo(userLocation);
      // Example: 400 m with score 2 decays to 200 and passes a 200 m limit, since only strictly
      // greater values are rejected.
      double decayedDist = CandidateComparator.applyDecay(distM, candidate.getScore());
      if (decayedDist > maxDistance) {
        if (loggingEnabled) {
          String candidateName = candidate.getName();
          logger.info("Not notifying " + candidateName + " because user too far away (" +
              decayedDist + ">" + maxDistance + "m)");
        }
        continue;
      }

      // Check proximity for candidates flagged with 0x80
      double relevance = CandidateComparator.computeRelevance(
          userLocation.getAccuracy(), candidate.getAccuracy(), distM);
      // Flag 0x80 demands relevance above 0.5 on the undecayed distance.
      if ((candidate.getFlags() & 0x80) > 0
          && relevance <= 0.5) {
        if (loggingEnabled) {
          String candidateName = candidate.getName();
          logger.info("Not notifying " + candidateName +
              " because distance not close enough.");
        }
        continue;
      }

      // Check proximity of the decayed distance
      relevance = CandidateComparator.computeRelevance(
          userLocation.getAccuracy(), candidate.getAccuracy(), decayedDist);
      if (!shouldShowRegardlessLocation && relevance <= 0.5) {
        if (loggingEnabled) {
          String candidateName = candidate.getName();
          logger.info("Not notifying " + candidateName +
              " because scaled distance not close enough.");
        }
        continue;
      }

      if (loggingEnabled) {
        String candidateName = candidate.getName();
        logger.info("Notifying " + candidateName +
            " (relevance " + relevance + ", " + distM + " m away).");
      }
      return candidate;
    }

    if (loggingEnabled) {
      logger.info("No relevant notifications found.");
    }
    return null;
  }
}
