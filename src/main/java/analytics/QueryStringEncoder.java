package analytics;

import com.google.common.base.Joiner;

import java.util.Map;

/**
 * Stateless utility class that joins key/value maps into strings.
 */
public final class QueryStringEncoder {

  // --------------------- SINGLETON ---------------------

  public static final QueryStringEncoder INSTANCE = new QueryStringEncoder();

  private QueryStringEncoder() {
  }

  // --------------------- ENCODING ---------------------

  public static String encode(Map<String, String> input) {
    // For example {a=1, b=2} becomes a=1;b=2 in map iteration order. Null keys or values throw.
    return Joiner.on(';').withKeyValueSeparator("=").join(input);
  }
}
