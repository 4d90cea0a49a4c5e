package analytics;

import ranking.UserLocation;

import java.util.List;

/**
 * Returns suggestion candidates for input text and a location for a coordinate string.
 */
public interface CandidateProvider {
  List<AutoCompleteSuggestion> getCandidates(
      String inputText);
  UserLocation getLocation(
          String latLngCoords);
}
