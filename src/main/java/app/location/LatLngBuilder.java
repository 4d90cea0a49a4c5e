/*
 * Turns a latitude and longitude into a UserLocation. It sets them on a new Android Location and
 * wraps that in a LocationWrapper.
 */
package app.location;

import ranking.UserLocation;

import android.location.Location;

/**
 * Builds a user location from a latitude and longitude.
 */
public final class LatLngBuilder {
  public UserLocation setLatLng(double lat, double lng) {
    Location location = new Location("");
    location.setLatitude(lat);
    location.setLongitude(lng);
    return new LocationWrapper(location);
  }
}
