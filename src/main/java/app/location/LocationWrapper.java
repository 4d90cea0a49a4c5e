/*
 * Adapts an Android Location to the ranking UserLocation interface by forwarding coordinates,
 * accuracy and distance to the wrapped object, and can serialize it to a compact JSON object.
 * Accuracy is returned as null when the Location has none, and isFixed reports that same
 * condition. distanceTo works only between two wrappers, because it unwraps its argument to call
 * Location.distanceTo.
 */
package app.location;

import ranking.UserLocation;

import android.location.Location;

import org.json.JSONException;
import org.json.JSONObject;

public final class LocationWrapper implements UserLocation {
 
  private final Location location;
  
  public LocationWrapper(Location location) {
    this.location = location;
  }
  
  @Override
  public double distanceTo(UserLocation location) {
    // Any other UserLocation implementation makes this cast throw ClassCastException.
    LocationWrapper l = (LocationWrapper) location;
    return this.location.distanceTo(l.getLocation());
  }
  
  /**
   * lat and lng are always written, while a, t and p appear only when accuracy exists, the time is
   * nonzero and the provider is non-null.
   */
  public JSONObject toJson() throws JSONException {
    JSONObject result = new JSONObject();
    result.put("lat", location.getLatitude());
    result.put("lng", location.getLongitude());
    if (isFixed()) {
      result.put("a", location.getAccuracy());
    }
    if (hasTime()) {
      result.put("t", location.getTime());
    }
    if (location.getProvider() != null) {
      result.put("p", location.getProvider());
    }
    return result;
  }
  
  @Override
  public double getLatitude() {
    return location.getLatitude();
  }

  @Override
  public double getLongitude() {
    return location.getLongitude();
  }

  @Override
  public Float getAccuracy() {
    return location.hasAccuracy() ? location.getAccuracy() : null;
  }
  
  public Location getLocation() {
    return location;
  }
  
  @Override
  public boolean isFixed() {
    return location.hasAccuracy();
  }

  public boolean hasTime() {
    // A time of zero counts as no time.
    return location.getTime() != 0L;
  }
}
