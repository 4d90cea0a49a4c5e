/*
 * Builds the built-in configuration: a "properties" object of location-ping, wakeup, feed and
 * rating settings, the label "default", and a "ranking" array whose first entry holds selector
 * knobs and whose later entries carry a "filter" on mode. mergeInto overlays one JSON object onto
 * another, recursing into nested objects. haveSameType decides whether an existing value is kept
 * or replaced. CandidateScorer.applicableRanking uses mergeInto to fold the matching ranking
 * entries into one knob object.
 */
package analytics;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ConfigDefaults {
  public static JSONObject defaultConfig() {
    JSONObject config = new JSONObject();
    try {
      JSONObject properties = new JSONObject();
      // Minimum time interval between location pings
      properties.put("minTimeIntervalNormal", 600L);
      properties.put("minTimeIntervalExplore", 180L);
      properties.put("minTimeIntervalPrompt", 86400L);

      // Minimum distance from last location ping before sending a location ping
      properties.put("minDistanceNormal", 100);
      properties.put("minDistanceExplore", 0);
      properties.put("minDistancePrompt", 1000);

      // Maximum age of location when syncing with server
      properties.put("maxLocationAgeNormal", 10);
      properties.put("maxLocationAgeExplore", 10);

      // Minimum location change when pinging the server
      properties.put("minPingLocationChangeNormal", 500);
      properties.put("minPingLocationChangeExplore", 500);

      // Density threshold for a high density area.
      properties.put("highDensityThreshold", 5);

      properties.put("batteryLowLevel", 0.3);

      // Feed preview card limits
      properties.put("feedPreviewCardLimit", 20);
      properties.put("feedPreviewFetchIfLess", 20);

      // Wakeup delay thresholds as [limit, delay] pairs
      properties.put("exploreWakeupDelayThresholds", new JSONArray("[[180, 30], [300, 45], [600, 60], [2147483647, 60]]"));
      properties.put("normalWakeupDelayThresholds", new JSONArray("[[120, 30], [240, 60], [480, 120], [960, 180], [1800, 240], [3600, 300], [2147483647, 300]]"));

      properties.put("updateIntervalNormal", 300L);
      properties.put("priorityNormal", 102);
      properties.put("fastestIntervalNormal", 60L);
      properties.put("smallestDisplacementNormal", 100);

      properties.put("updateIntervalExplore", 180L);
      properties.put("priorityExplore", 102);
      properties.put("fastestIntervalExplore", 30);
      properties.put("smallestDisplacementExplore", 50);

      properties.put("updateIntervalPrompt", 1800L);
      properties.put("priorityPrompt", 102);
      properties.put("fastestIntervalPrompt", 60L);
      properties.put("smallestDisplacementPrompt", 1000);

      properties.put("minNumStarRatings", 10);

      // properties is attached only after all its keys are set, so a JSONException thrown above
      // leaves config with no "properties" key.
      config.put("properties", properties);
      config.put("label", "default");

      JSONArray ranking = new JSONArray();

      // This entry has no "filter", so matchesFilter accepts it for any tags, and its knobs become
      // the base of every merged ranking.
      JSONObject selectorKnobs = new JSONObject();
      selectorKnobs.put("selectorAlgorithm", "MAX_RANK");
      selectorKnobs.put("showLessScoreAdjustment", -0.1);
      selectorKnobs.put("weightedRandomConstant", 3);
      selectorKnobs.put("showMoreScoreAdjustment", 0.1);
      selectorKnobs.put("defaultScore", 0.01);
      selectorKnobs.put("recentFeedScoreAdjustment", -0.1);
      selectorKnobs.put("recentFeedScoreAdjustmentPeriod", 1800);
      JSONArray newContentAdjustment = new JSONArray();
      newContentAdjustment.put(new JSONObject("{\"days\": 14,\"adjustment\": 0.1}"));
      newContentAdjustment.put(new JSONObject("{\"days\": 90,\"adjustment\": 0.05}"));
      selectorKnobs.put("newContentAdjustment", newContentAdjustment);
      ranking.put(selectorKnobs);

      // The key radius is unquoted, which org.json's lenient parser accepts. With tags {mode:
      // NORMAL}, only this entry and the knob entry match, so the merged ranking gets bands
      // [{radius: 200}].
      ranking.put(new JSONObject("{\"filter\": { \"mode\": \"NORMAL\" }, \"bands\": [ { radius: 200 } ]}"));
      ranking.put(new JSONObject("{\"filter\": { \"mode\": \"EXPLORE\" }, \"bands\": [ { radius: 500 } ]}"));

      config.put("ranking", ranking);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return config;
  }

  /**
   * Copies a src value in when the key is absent from destination or holds a value of a different
   * type, and recurses when both values are JSONObjects. Any other same-typed value, such as a
   * string, number or array, keeps the destination's value. Example: destination {radius: 200}
   * merged with src {radius: 500} stays at 200, while src {radius: "x"} replaces it.
   */
  public static void mergeInto(final JSONObject destination, JSONObject src) throws JSONException {
    Iterator<String> iter = src.keys();
    while (iter.hasNext()) {
      String key = iter.next();
      Object newValue = src.opt(key);
      Object dstValue = destination.opt(key);

      // haveSameType is reached only when dstValue is non-null, and newValue comes from an
      // existing src key, so neither getClass call sees null.
      if (dstValue == null || !haveSameType(dstValue, newValue)) {
        destination.put(key, newValue);
      } else if (dstValue instanceof JSONObject) {
        mergeInto((JSONObject) dstValue, (JSONObject) newValue);
      }
    }
  }

  /**
   * Exact class match counts as the same type. Otherwise Integer and Long count as one kind, and
   * Double and Float as another. So 600 vs 600L matches, but 10 vs 0.1 does not, and mergeInto
   * then replaces the value.
   */
  public static boolean haveSameType(Object o1, Object o2) {
    if (o1.getClass() == o2.getClass()) {
      return true;
    }
    if (o2 instanceof Integer || o2 instanceof Long) {
      return o1 instanceof Integer || o1 instanceof Long;
    }
    if (o2 instanceof Double || o2 instanceof Float) {
      return o1 instanceof Double || o1 instanceof Float;
    }
    return false;
  }
}
