/*
 * Gathers named event parameters in a hash map through chained put calls and converts the current
 * entries to a JSONObject on demand. Equality, hash code and string form all follow the map
 * contents.
 */
package analytics;

import com.google.common.base.MoreObjects;
import com.google.common.collect.Maps;

import java.util.Map;
import java.util.Objects;

import org.json.JSONObject;

/**
 * Collects event parameters and converts them to JSON.
 */
public final class EventParams {
  private Map<String, Object> params = Maps.newHashMap();

  public EventParams() {}

  /**
   * Stores the values under "name" and "timestamp". A later put with either key overwrites it,
   * because put returns the same instance and replaces existing keys.
   */
  public EventParams(String eventName, Long timestamp) {
    put("name", eventName);
    put("timestamp", timestamp);
  }

  public EventParams put(String key, Object value) {
    params.put(key, value);
    return this;
  }

  /**
   * A new JSONObject is built on each call, so puts made afterwards do not appear in earlier
   * results.
   */
  public JSONObject toJson() {
    return new JSONObject(params);
  }

  @Override
  public boolean equals(Object other) {
    return other != null &&
        (other instanceof EventParams) &&
        Objects.equals(params, ((EventParams) other).params);
  }

  @Override
  public int hashCode() {
    return Objects.hash(params);
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this)
        .add("eventParams", params).toString();
  }
}
