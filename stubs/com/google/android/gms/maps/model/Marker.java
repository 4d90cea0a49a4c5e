/*
 * Stand-in for the Google Maps Android API of Play services (not available here): a plain view
 * that keeps markers, circles and the camera in memory and calls the app's listeners. Only the
 * members the app calls, under the names it calls them.
 */
package com.google.android.gms.maps.model;

/** A marker on the map; removing it takes it off the map's list. */
public final class Marker {
  /** Called when a marker changes or goes; the map redraws and forgets removed markers. */
  public interface Owner {
    void onRemoved(Object item);

    void onChanged();

    void onShowInfoWindow(Marker marker);
  }

  private final Owner owner;
  private LatLng position;
  private BitmapDescriptor icon;
  /**
   * Final here, while the real marker can change its title after it is added.
   */
  private final String title;
  private float anchorU;
  private float anchorV;

  public Marker(Owner owner, MarkerOptions options) {
    this.owner = owner;
    this.position = options.position;
    this.icon = options.icon;
    this.title = options.title;
    this.anchorU = options.anchorU;
    this.anchorV = options.anchorV;
  }

  /** Removes the marker from the map. */
  public void a() {
    owner.onRemoved(this);
  }

  /** The position. */
  public LatLng b() {
    return position;
  }

  /** Shows the info window. */
  public void c() {
    owner.onShowInfoWindow(this);
  }

  public void setPosition(LatLng position) {
    this.position = position;
    owner.onChanged();
  }

  public void setIcon(BitmapDescriptor icon) {
    this.icon = icon;
    owner.onChanged();
  }

  /** Sets the anchor. */
  public void a(float u, float v) {
    this.anchorU = u;
    this.anchorV = v;
    owner.onChanged();
  }

  public BitmapDescriptor getIcon() {
    return icon;
  }

  public String getTitle() {
    return title;
  }

  public float getAnchorU() {
    return anchorU;
  }

  public float getAnchorV() {
    return anchorV;
  }
}
