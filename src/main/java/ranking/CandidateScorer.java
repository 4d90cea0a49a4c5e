/*
 * Scores and selects candidates using one knob object. applicableRanking merges the config's
 * ranking entries whose filters match the given tags into such an object. scoreCandidates sets
 * each candidate's score from its base score plus show-less/more, new-content and recent-feed
 * adjustments. selectBest then returns either the best-scored location-less candidate or the first
 * hit from distance bands through the configured selector, so scoring should run before selection.
 */
package ranking;

import analytics.ConfigDefaults;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Maps;
import com.google.common.collect.TreeMultimap;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utility class for scoring candidates
 */
public class CandidateScorer {
  private static final Logger logger = Logger.getLogger(CandidateScorer.class.getName());
  private static boolean loggingEnabled = true;
  protected final JSONObject knobs;
  protected final JSONObject defaultKnobs;
  /**
   * Null when the knob is absent. Otherwise it holds (days, adjustment) pairs in knob order, and
   * newContentBoost takes the first pair whose days exceed the candidate's age, so the days must
   * ascend.
   */
  private final List<Map.Entry<Integer, Double>> newContentAdjustments;

  public CandidateScorer(JSONObject knobs, JSONObject defaultKnobs) {
    this.knobs = knobs;
    this.defaultKnobs = defaultKnobs;
    newContentAdjustments = parseNewContentAdjustments();
  }

  /**
   * Averages only non-null base scores. If none is set, 0.0 / 0 yields NaN.
   */
  private double averageBaseScore(CandidateList candidateList) {
    double score = 0;
    int count = 0;
    for (Candidate candidate : candidateList.candidates) {
      if (candidate.getBaseScore() != null) {
        score += candidate.getBaseScore();
        count += 1;
      }
    }
    return score / count;
  }


  private List<Map.Entry<Integer, Double>> parseNewContentAdjustments() {
    ImmutableList<Map.Entry<Integer, Double>> adjustments = null;
    if (knobs.has("newContentAdjustment")) {
      ImmutableList.Builder<Map.Entry<Integer, Double>> builder = ImmutableList.builder();
      try {
        JSONArray array = knobs.getJSONArray("newContentAdjustment");
        for (int i = 0; i < array.length(); i++) {
          JSONObject adjustment = array.getJSONObject(i);
          int days = adjustment.getInt("days");
          double value = adjustment.getDouble("adjustment");
          builder.add(Maps.immutableEntry(days, value));
        }
      } catch (JSONException e) {
        logger.log(Level.WARNING, "Error parsing newContentAdjustment knob", e);
      }
      // build runs after the catch, so entries parsed before a malformed one are kept and the rest
      // are dropped.
      adjustments = builder.build();
    }
    return adjustments;
  }

  /**
   * Every filter key must equal the tag of the same name as a string. tags.getString throws
   * JSONException when the tag is missing. No filter matches everything.
   */
  protected static boolean matchesFilter(JSONObject ranking, JSONObject tags) throws JSONException {
    JSONObject filter = ranking.optJSONObject("filter");
    if (filter != null) {
      for (Iterator<String> it = filter.keys(); it.hasNext(); ) {
        String key = it.next();
        String value = filter.getString(key);
        if (!value.equals(tags.getString(key))) {
          return false;
        }
      }
    }
    return true;
  }

  /**
   * Merges matching entries in array order. Because mergeInto keeps existing same-typed scalars
   * and arrays, the earliest matching entry wins for those keys, while nested objects combine.
   */
  public static JSONObject applicableRanking(JSONObject config, JSONObject tags)
      throws JSONException {
    JSONArray ranking = config.getJSONArray("ranking");
    if (ranking == null) return null;
    JSONObject output = new JSONObject();
    for (int i = 0; i < ranking.length(); i++) {
      JSONObject item = ranking.getJSONObject(i);
      if (matchesFilter(item, tags)) {
        ConfigDefaults.mergeInto(output, item);
      }
    }
    return output;
  }

  public Candidate selectBest(CandidateList candidateList, UserLocation userLocation)
      throws JSONException {
    // Without a user location, only unflagged candidates that also have no location compete. The
    // strictly highest score wins, and ties keep the earlier one.
    if (userLocation == null) {
      Candidate max = null;
      for (Candidate candidate : candidateList.candidates) {
        // Candidates flagged with 4 are never selected.
        if ((candidate.getFlags() & 4) == 0) {
          if (!candidate.hasLocation() &&
              (max == null ||
              candidate.getScore() > max.getScore())) {
            max = candidate;
          }
        }
      }
      return max;
    } else {
      // Keys iterate by ascending distance and values at one key by ascending score. Because each
      // key's values form a sorted set, a candidate whose distance and score both equal an indexed
      // one is not added.
      TreeMultimap<Double, Candidate> index = TreeMultimap.create();
      for (Candidate candidate : candidateList.candidates) {
        if ((candidate.getFlags() & 4) == 0) {
          // The distance is the user-to-candidate distance minus the candidate accuracy, floored
          // at 0, and it is cached on the candidate. Example: 150 m with accuracy 30 gives 120,
          // and with accuracy 200 gives 0.
          if (candidate.getDistance() == null) {
            if (candidate.getLocation() == null) {
              continue;
            }
            int accuracy = candidate.getAccuracy() == null ? 0 : candidate.getAccuracy();
            double distance = userLocation.distanceTo(candidate.getLocation()) - accuracy;
            if (distance < 0) {
              distance = 0;
            }
            candidate.setDistance(distance);
          }
          index.put(candidate.getDistance(), candidate);
        }
      }
      // getJSONArray throws JSONException if the knobs have no "bands".
      JSONArray bands = knobs.getJSONArray("bands");
      for (int i = 0; i < bands.length(); i++) {
        JSONObject band = bands.getJSONObject(i);
        // optDouble returns NaN when radius is absent or not numeric, and such a band is skipped.
        double radius = band.optDouble("radius");
        if (Double.isNaN(radius)) {
          continue;
        }
        // A fixed user location less precise than the band's radius cannot use that band.
        if (userLocation.isFixed() && userLocation.getAccuracy() > radius) {
          continue;
        }
        // A fresh selector per band keeps earlier bands' offers from carrying over.
        CandidateSelector selector;
        String selectorAlgorithm = knobs.optString("selectorAlgorithm", "MAX_RANK");
        if ("WEIGHTED_RANDOM".equals(selectorAlgorithm)) {
          double weightedRandomConstant = knobs.optDouble("weightedRandomConstant");
          selector = new WeightedRandomSelector(weightedRandomConstant);
        } else if ("NEAREST".equals(selectorAlgorithm)) {
          selector = new NearestSelector();
        } else {  // default to MAX_RANK
          selector = new MaxRankSelector();
        }
        // NaN when absent, which disables the score floor below.
        double minRank = band.optDouble("min_rank");
        // Entries are ordered by distance.
        for (Map.Entry<Double, Candidate> indexEntry : index.entries()) {
          Candidate candidate = indexEntry.getValue();
          double distance = indexEntry.getKey();
          // Distances ascend, so the first one past the radius ends the band. Example: radius 200
          // with candidates at 50, 150 and 250 offers only the first two.
          if (distance > radius) {
            break;
          }
          if (!Double.isNaN(minRank) && candidate.getScore() < minRank) {
            continue;
          }
          selector.offer(candidate);
        }
        // The first band whose selector received any candidate decides the result. Otherwise the
        // next band is tried, and null is returned after the last.
        if (selector.getBest() != null) {
          return selector.getBest();
        }
      }
    }
    return null;
  }

  /**
   * Age is whole days, truncated toward zero. With the default pairs (14, 0.1) and (90, 0.05): 3
   * days gives 0.1, 20 days gives 0.05, and 100 days gives 0. A null or zero publication time
   * gives 0. Callers must check that newContentAdjustments is non-null first.
   */
  Double newContentBoost(Candidate candidate, long now) {
    if (candidate.getPublicationTime() == null || candidate.getPublicationTime() == 0l) {
      return 0.0;
    }
    long days = (now - candidate.getPublicationTime()) / (24l * 3600l * 1000l);
    // A publication time less than a day in the future truncates to 0 days and still gets the
    // newest boost. Only a full day or more ahead reaches the warning.
    if (days >= 0) {
      for (Map.Entry<Integer, Double> adjustment : newContentAdjustments) {
        if (days < adjustment.getKey()) {
          return adjustment.getValue();
        }
      }
    } else {
      logger.warning("WTF? Publication date in the future for candidate " + candidate.getName());
    }
    return 0.0;
  }

  /**
   * Recomputes each score from the base score, so repeated calls do not accumulate. The four
   * getDouble knobs are required and throw JSONException if missing, and every ScoringContext
   * collection must be non-null.
   */
  public void scoreCandidates(CandidateList candidateList, ScoringContext context)
      throws JSONException {
    double showLessAdjustment = knobs.getDouble("showLessScoreAdjustment");
    double showMoreAdjustment = knobs.getDouble("showMoreScoreAdjustment");
    double recentFeedDuration = knobs.getDouble("recentFeedScoreAdjustmentPeriod");
    double recentFeedAdjustment = knobs.getDouble("recentFeedScoreAdjustment");
    double defaultScore = knobs.has("defaultScore") ? knobs.getDouble("defaultScore") :
        averageBaseScore(candidateList);
    long now = System.currentTimeMillis();

    for (Candidate candidate : candidateList.candidates) {
      Double baseScore = candidate.getBaseScore();
      if (baseScore == null || baseScore == 0) {
        baseScore = defaultScore;
      }

      double score = baseScore;
      // Show-less is checked first, so an id in both sets gets only the show-less adjustment.
      if (context.showLessIds.contains(candidate.getSourceId())) {
        score += showLessAdjustment;
      } else if (context.showMoreIds.contains(candidate.getSourceId())) {
        score += showMoreAdjustment;
      }
      // Adjust score for new content.
      if (newContentAdjustments != null) {
        score += newContentBoost(candidate, now);
      }
      // The adjustment fades linearly over the period. With defaults (period 1800, adjustment
      // -0.1), a value of 0 gives -0.1, 900 gives -0.05, and 1800 or more gives nothing.
      Long feedLastViewTime = context.recentFeedTimes.get(candidate.getSourceId());
      if (feedLastViewTime != null && feedLastViewTime >= 0
          && feedLastViewTime < recentFeedDuration) {
        score += (1 - (feedLastViewTime / recentFeedDuration)) * recentFeedAdjustment;
      }
      // Adjust candidate score.
      candidate.setScore(score);
    }
  }
}
