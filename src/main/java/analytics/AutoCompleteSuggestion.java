/*
 * Holds a place id and the name to display for it, as two public final fields that the constructor
 * sets once.
 */
package analytics;

/**
 * One place suggested for a search query: its id and the name shown.
 */
public final class AutoCompleteSuggestion {
  public final String placeId;
  public final String placeName;

  public AutoCompleteSuggestion(String placeId, String placeName) {
    this.placeId = placeId;
    this.placeName = placeName;
  }
}
