/*
 * Wraps one mutable String-to-Long map and returns it directly, so callers update it in place.
 */
package app.notify;

import java.util.HashMap;

public final class ShownCache {

  private HashMap<String, Long> lastShown = new HashMap<String, Long>();
  
  public HashMap<String, Long> getLastShown() {
    return lastShown;
  }
}
