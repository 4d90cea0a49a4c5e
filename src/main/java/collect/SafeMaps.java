package collect;

import java.util.HashMap;
import java.util.Map;

/**
 * Map factories.
 */
public final class SafeMaps {
  private SafeMaps() {}

  public static <K, V> Map<K, V> newMap() {
    return new HashMap<K, V>();
  }
}
