package analytics;

import ranking.UserLocation;

import java.util.List;

/**
 * Returns suggestion candidates for input text and the location of a place id.
 */
public interface CandidateProvider {
  List<AutoCompleteSuggestion> getCandidates(
      String inputText);
  UserLocation getLocation(
          String placeId);
}
