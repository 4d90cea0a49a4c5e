/*
 * Holds one candidate's name, base and computed score, cached distance, bit flags, source id,
 * location, publication time and accuracy. CandidateScorer writes score and distance, and the
 * comparators and selectors read them. Natural ordering is by score, ascending.
 */
package ranking;

/**
 * The raw Comparable means compareTo casts its argument, so comparing with a non-Candidate throws
 * ClassCastException.
 */
public final class Candidate implements Comparable {
  private String name;

  /**
   * Null or zero makes CandidateScorer.scoreCandidates fall back to its default score.
   */
  private Double baseScore;

  /**
   * Stays 0.0 until setScore is called, and every ordering and selection reads this value.
   */
  private double score;

  /**
   * Null until set. CandidateScorer.selectBest fills it on first use and reuses it afterwards.
   */
  private Double distance;

  /**
   * Bit 4 excludes the candidate from selectBest. Bit 0x80 makes NotificationSelector require
   * relevance above 0.5 on the raw distance.
   */
  private int flags;

  private String sourceId;

  private UserLocation location;

  private Long publicationTime;

  /**
   * When null, computeRelevance assumes 100, while selectBest subtracts 0.
   */
  private Integer accuracy;

  protected Candidate() { }

  public Candidate(String name) {
    this.name = name;
  }

  /**
   * Double.compare orders NaN above every number and -0.0 below 0.0.
   */
  public int compareScore(Candidate other) {
    return Double.compare(score, other.score);
  }

  public String getName() {
    return name;
  }

  public void setScore(double score) {
    this.score = score;
  }

  public void setFlags(int flags) {
    this.flags = flags;
  }

  public void setLocation(UserLocation location) {
    this.location = location;
  }

  public void setDistance(Double distance) {
    this.distance = distance;
  }

  public void setAccuracy(Integer accuracy) {
    this.accuracy = accuracy;
  }

  public void setPublicationTime(Long publicationTime) {
    this.publicationTime = publicationTime;
  }

  public void setSourceId(String sourceId) {
    this.sourceId = sourceId;
  }

  public Integer getAccuracy() {
    return accuracy;
  }

  public void setBaseScore(Double baseScore) {
    this.baseScore = baseScore;
  }

  public UserLocation getLocation() {
    return location;
  }

  @Override
  public int compareTo(Object other) {
    return compareScore((Candidate) other);
  }

  public boolean hasLocation() {
    return location != null;
  }

  public double getScore() {
    return score;
  }

  public int getFlags() {
    return flags;
  }

  public Double getDistance() {
    return distance;
  }

  public Double getBaseScore() {
    return baseScore;
  }

  public String getSourceId() {
    return sourceId;
  }

  public Long getPublicationTime() {
    return publicationTime;
  }
}
