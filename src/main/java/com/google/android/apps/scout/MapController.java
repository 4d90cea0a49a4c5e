/*
 * Owns the Google Map shown in a MapView. It gets the map lazily when the view is created or
 * resumed, sets it up, and keeps notification markers, a current-location dot and an accuracy
 * circle on it. Two maps link markers to notifications: markersById (notification id to marker)
 * and notificationsByMarker (marker to notification). addNotifications fills both together and
 * clearMarkers empties both, and the marker click listener reads the second. Icons come from
 * MarkerIconFactory, keyed by a colour derived from the notification plus saved and selected
 * flags. setMapView must come before onCreate or onResume, and until the map exists most methods
 * do nothing.
 */
package com.google.android.apps.scout;

import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.google.android.apps.scout.content.Feed;
import com.google.android.apps.scout.content.Notification;
import com.google.android.apps.scout.util.AppUtils;
import com.google.android.apps.scout.util.ScoutPreferences;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.common.collect.Maps;
import com.nianticproject.scout.R;

import java.util.Collection;
import java.util.Map;

public final class MapController {
    /**
     * Zoom used whenever the camera centres on a single point: resetViewToCurrentLocation, the
     * one-point cases of zoomToMarker and zoomToAllMarkers, and getZoom's fallback when no camera
     * position is available.
     */
    private static final float DEFAULT_ZOOM = 15.5f;

    private FragmentActivity activity;
    /**
     * Package-visible so that MarkerClickListener, MapClickListener and CameraChangeListener can
     * read these two listeners directly; either may be null.
     */
    NotificationSelectListener selectListener;
    CameraChangeCallback cameraListener;
    private GoogleMap googleMap;
    private MapView mapView;
    /**
     * selectedMarker is the highlighted notification marker, or null. selectMarker restores its
     * plain icon before moving the highlight elsewhere.
     */
    private Marker locationMarker, selectedMarker;
    private Circle accuracyCircle;
    /**
     * Only set by updateLocation while the map exists. It is used to include or centre on the
     * current position and to redraw the location dot after clearMarkers.
     */
    private Location lastLocation = null;
    private BitmapDescriptor locationIcon;
    /**
     * Feed id to Feed, set by setFeeds. When it is null, computeMarkerColor falls back to its
     * white base colour.
     */
    private Map<String, Feed> feeds;
    private MarkerIconFactory markerIconFactory;
    /**
     * Package-visible for MarkerClickListener. It holds notification markers only; the location
     * dot is added to the map but never put here.
     */
    Map<Marker, Notification> notificationsByMarker =
            Maps.newHashMap();
    private Map<String, Marker> markersById =
            Maps.newHashMap();
    /**
     * Created once per controller and attached to the map in setUpMap.
     */
    private GoogleMap.OnMarkerClickListener markerClickListener = new MarkerClickListener(this);
    private GoogleMap.OnMapClickListener mapClickListener = new MapClickListener(this);
    private GoogleMap.OnCameraChangeListener cameraChangeListener = new CameraChangeListener(this);

    public MapController(FragmentActivity activity) {
        this.activity = activity;
        this.markerIconFactory = new MarkerIconFactory(activity.getResources());
        // Prepares the Maps library so that factories such as BitmapDescriptorFactory and
        // CameraUpdateFactory work before the map is obtained.
        MapsInitializer.initialize(activity);
    }

    /**
     * Builds a Location with an empty provider name, copying latLng.a into the latitude and
     * latLng.b into the longitude. getViewRadius uses it so it can call distanceTo.
     */
    public static Location toLocation(LatLng latLng) {
        Location loc = new Location("");
        loc.setLatitude(latLng.a);
        loc.setLongitude(latLng.b);
        return loc;
    }

    /**
     * Computes the marker color for the given notification from the color of
     * its feed and whether it has been shown.
     * 
     * @param notification The notification to compute the marker color for.
     * @return The marker color to use.
     */
    private int computeMarkerColor(Notification notification) {
        // A getShown() value above zero picks marker_shown; zero or a negative value picks
        // marker_not_shown.
        int unreadColor = activity.getResources().getColor(
                notification.getShown() > 0L ? R.color.marker_shown
                        : R.color.marker_not_shown);

        int markerColor;
        // Base colour: white when there are no feeds or the notification names no feed, and grey
        // when the feed id is not in the map. Neither base has alpha bits.
        if (feeds == null || notification.getFeed() == null) {
            markerColor = 0xFFFFFF;
        } else {
            Feed feed = feeds.get(notification.getFeed());
            markerColor = (feed != null) ? feed.getColor() : 0xAAAAAA;
        }
        // The two colours are added as integers, not ORed. For example, a resource colour of
        // 0xFF000000 plus a feed colour of 0x00AAAAAA gives 0xFFAAAAAA. The sum is also the icon
        // cache key.
        return unreadColor + markerColor;
    }

    /**
     * Returns the marker options for a new marker showing the given
     * notification.
     */
    private MarkerOptions createMarkerOptions(Notification notification) {
        // New markers always start with the unselected icon. The saved variant is chosen when
        // getSaved() is above zero.
        BitmapDescriptor descriptor = markerIconFactory.getMarkerIcon(
                computeMarkerColor(notification), notification.getSaved() > 0L, false);

        Location loc = notification.getLocation().getLocation();
        LatLng latLng = new LatLng(loc.getLatitude(), loc.getLongitude());

        // The same a(0.5f, 0.98f) call is repeated wherever the icon is replaced (updateMarker,
        // selectMarker), so keep those values in step.
        MarkerOptions opt = new MarkerOptions().position(latLng).icon(descriptor).a(notification.getTitle())
                .a(0.5f, 0.98f);
        return opt;
    }

    /**
     * Initializes map if it's not already initialized.
     */
    private void initMap() {
        // Runs setUp only once. If mapView.a() returns null, googleMap stays null and the next
        // onCreate or onResume tries again. mapView must be non-null; both callers check this.
        if (googleMap == null) {
            googleMap = mapView.a();
            if (googleMap != null) {
                setUpMap();
            }
        }
    }

    /**
     * Adjusts map settings to customise behavior.
     */
    private void setUpMap() {
        // Loaded first so that locationIcon is ready before any updateLocation adds the dot.
        loadLocationIcon();

        // Runs after googleMap is assigned, so it applies just the base padding of 20, 50, 20 and
        // 20 dp.
        setPadding(0, 0, 0, 0);

        googleMap.setOnCameraChangeListener(cameraChangeListener);
        googleMap.setOnMarkerClickListener(markerClickListener);
        googleMap.setOnMapClickListener(mapClickListener);
        googleMap.d().b(false);
        googleMap.d().a(false);
        googleMap.setInfoWindowAdapter(new InfoWindowAdapter(this, activity));
        // The map starts with googleMap.a(false); setMyLocationEnabled forwards any later changes
        // through the same call.
        googleMap.a(false);

        // Set up the map to the last known position.
        Location lastLocation = ScoutPreferences.getLastLocation(activity);
        if (lastLocation != null) {
            try {
                CameraUpdate update = CameraUpdateFactory.newLatLngZoom(
                        new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()), 13.5f);
                if (update != null) {
                    googleMap.a(update);
                }
            } catch (IllegalArgumentException e) {
                DebugLog.warnWithThrowable("Caught IAE while moving camera.", e);
            } catch (IllegalStateException e) {
                DebugLog.warnWithThrowable("Caught ISE while moving camera.", e);
            }
        }
    }

    /**
     * Loads a location icon for the map.
     */
    private void loadLocationIcon() {
        int iconId = R.drawable.location_dot;
        locationIcon = BitmapDescriptorFactory.fromResource(iconId);
    }

    /**
     * selectMarker(null) restores the old icon and leaves selectedMarker null.
     */
    public void clearSelection() {
        selectMarker(null);
    }

    /**
     * Adjusts map control padding to accomodate all controls nicely.
     * 
     * @param left Adjustment to the left padding.
     * @param top Adjustment to the top padding.
     * @param right Adjustment to the right padding.
     * @param bottom Adjustment to the bottom padding.
     */
    public void setPadding(int left, int top, int right, int bottom) {
        // The arguments are extra pixels added on top of the base dp padding. For example,
        // setPadding(0, 100, 0, 0) sets the top to 100 plus dpToPx(50). Before the map exists, the
        // call is dropped, not stored.
        if (googleMap != null) {
            left += AppUtils.dpToPx(activity, 20.0f);
            top += AppUtils.dpToPx(activity, 50.0f);
            right += AppUtils.dpToPx(activity, 20.0f);
            bottom += AppUtils.dpToPx(activity, 20.0f);

            googleMap.setPadding(left, top, right, bottom);
        }
    }

    /**
     * Updates current location on the map.
     * 
     * @param location The new location to show on the map.
     */
    public void updateLocation(Location location) {
        // Returns before lastLocation is stored, so any location passed in before the map exists
        // is not remembered.
        if (googleMap == null) {
            return;
        }

        lastLocation = location;
        try {
            if (location != null) {
                LatLng coordinates = new LatLng(location.getLatitude(), location.getLongitude());

                // The first non-null location adds the dot. Later locations move the dot and any
                // existing circle.
                if (locationMarker == null) {
                    MarkerOptions options = new MarkerOptions().position(coordinates)
                            .icon(locationIcon)
                            .a(0.5f, 0.5f);
                    locationMarker = googleMap.addMarker(options);
                } else {
                    locationMarker.setPosition(coordinates);
                    if (accuracyCircle != null) {
                        accuracyCircle.setCenter(coordinates);
                    }
                }

                // The circle is created only once, at the first location that has an accuracy.
                // After that, only its radius is updated. A location without accuracy moves the
                // circle but keeps its radius.
                if (accuracyCircle == null && location.hasAccuracy()) {
                    CircleOptions circleOptions = new CircleOptions().center(coordinates)
                            .radius((double) location.getAccuracy())
                            .b(activity.getResources().getColor(R.color.accuracy_fill))
                            .a(
                                    activity.getResources()
                                            .getColor(R.color.accuracy_stroke))
                            .a(2.0f);
                    accuracyCircle = googleMap.addCircle(circleOptions);
                } else if (location.hasAccuracy()) {
                    accuracyCircle.a(location.getAccuracy());
                }
            } else {
                // A null location removes the dot and the circle and clears both fields, so the
                // next location recreates them.
                if (locationMarker != null) {
                    locationMarker.a();
                    locationMarker = null;
                }
                if (accuracyCircle != null) {
                    accuracyCircle.a();
                    accuracyCircle = null;
                }
            }
        } catch (NullPointerException e) {
            DebugLog.warnWithTagAndThrowable("map", "Caught NPE while modifying map.", e);
        } catch (IllegalStateException e) {
            DebugLog.warnWithTagAndThrowable("map",
                    "Caught IllegalStateException while modifying map.", e);
        }
    }

    /**
     * Pans to the specified location on the map, optionally animating the
     * transition.
     * 
     * @param location The location to pan to.
     * @param zoom The zoom level to set.
     * @param animate Whether to animate the transition.
     * @param callback Callback to invoke on animation completion.
     */
    public void panToLocation(Location location, float zoom, boolean animate,
            GoogleMap.CancelableCallback callback) {
        // Animated moves take 500 ms and pass the callback to the map. The direct move calls
        // callback.a() itself, so a null callback there raises an NPE that is caught after the
        // camera has moved. When there is no map, the callback is never called.
        GoogleMap map = googleMap;
        try {
            if (map != null) {
                if (animate) {
                    googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(CameraPosition
                            .builder()
                            .target(new LatLng(location.getLatitude(), location.getLongitude()))
                            .a(zoom)
                            .build()), 500, callback);
                } else {
                    googleMap.a(CameraUpdateFactory.newCameraPosition(CameraPosition
                            .builder()
                            .target(new LatLng(location.getLatitude(), location.getLongitude()))
                            .a(zoom)
                            .build()));
                    callback.a();
                }
            }
        } catch (NullPointerException e) {
            DebugLog.warnWithTagAndThrowable("map", "NPE caught while panning to location.", e);
        }
    }

    /**
     * Handles map lifecycle events.
     */
    public void onCreate(Bundle savedInstanceState) {
        // Forwards the saved state to the MapView, then tries to get the map. It does nothing if
        // setMapView has not been called.
        if (mapView != null) {
            mapView.a(savedInstanceState);
            initMap();
        }
    }

    /**
     * Updates map marker representing the notification given.
     */
    public void updateMarker(Notification notification) {
        // An unknown id is ignored. Passing marker == selectedMarker keeps a selected marker
        // highlighted when its icon is rebuilt.
        Marker marker = markersById.get(notification.getId());
        if (marker != null) {
            marker.setIcon(markerIconFactory.getMarkerIcon(computeMarkerColor(notification),
                    notification.getSaved() > 0L, marker == selectedMarker));
            marker.a(0.5f, 0.98f);
            // Copies the saved count into the stored notification, so later icon rebuilds in
            // selectMarker see the new saved state.
            Notification existingMarkerNotification = notificationsByMarker.get(marker);
            if (existingMarkerNotification != null) {
                existingMarkerNotification.setSaved(notification.getSaved());
            }
        }
    }

    public void setCameraListener(CameraChangeCallback listener) {
        cameraListener = listener;
    }

    public void setSelectListener(NotificationSelectListener listener) {
        selectListener = listener;
    }

    public void setMapView(MapView mapView) {
        this.mapView = mapView;
    }

    /**
     * Sets the map view to the position of the current location marker.
     */
    public synchronized void resetViewToCurrentLocation(Runnable doAfter) {
        // Synchronized on the controller. If there is no map or no lastLocation, it only logs an
        // error and doAfter never runs. Otherwise RunnableCallback runs doAfter whichever way the
        // animation ends.
        DebugLog.debugWithTag("map", "resetViewToCurrentLocation");
        if (googleMap == null) {
            DebugLog.errorWithTag("map", "resetViewToCurrentLocation: map is null!");
        } else if (lastLocation == null) {
            DebugLog.errorWithTag("map", "resetViewToCurrentLocation: location is null!");
        } else {
            googleMap.animateCamera(
                    CameraUpdateFactory.newCameraPosition(CameraPosition.builder()
                            .target(new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()))
                            .a(DEFAULT_ZOOM)
                            .build()), 500, new RunnableCallback(this, doAfter));
        }
    }

    public void selectMarker(String markerId) {
        DebugLog.debugWithTag("map", "Selecting marker with id " + markerId);
        // Removes the highlight from the previous selection first, so at most one marker shows a
        // selected icon.
        if (selectedMarker != null) {
            DebugLog.debugWithTag("map", "Unselecting previously selected marker.");
            Notification notification = notificationsByMarker.get(selectedMarker);
            if (notification != null) {
                selectedMarker.setIcon(markerIconFactory.getMarkerIcon(computeMarkerColor(notification),
                        notification.getSaved() > 0L, false));
                selectedMarker.a(0.5f, 0.98f);
            } else {
                DebugLog.debugWithTag("map", "Card for previously selected marker not found.");
            }
        }
        if (markerId != null) {
            // For an unknown id, selectedMarker becomes null. For a marker with no notification,
            // it stays set but is not highlighted.
            selectedMarker = markersById.get(markerId);
            if (selectedMarker != null) {
                DebugLog.debugWithTag("map", "Selecting new marker.");
                Notification notification = notificationsByMarker.get(selectedMarker);
                if (notification != null) {
                    selectedMarker.setIcon(markerIconFactory.getMarkerIcon(
                            computeMarkerColor(notification), notification.getSaved() > 0L, true));
                    selectedMarker.a(0.5f, 0.98f);
                    selectedMarker.c();
                } else {
                    DebugLog.warnWithTag("map", "Marker not on map.");
                }
            } else {
                DebugLog.warnWithTag("map", "Marker for new selected card not found.");
            }
        } else {
            DebugLog.debugWithTag("map", "No new marker to select.");
            selectedMarker = null;
        }
    }

    /**
     * Moves map location and zoom to display a given marker.
     * 
     * @param markerId The marker to try to display.
     * @param cameraAlsoAtCurrentLocation Whether the camera should also contain
     *            the current location on the screen.
     * @param cameraAlsoAtMapBounds Whether the camera should also keep the
     *            currently visible region on the screen.
     * @param doAfter A callback to call after panning is done.
     */

    public void zoomToMarker(String markerId, boolean cameraAlsoAtCurrentLocation,
            boolean cameraAlsoAtMapBounds, GoogleMap.CancelableCallback doAfter) {
        Marker marker = markersById.get(markerId);

        // The early exit still calls doAfter.a(), so callers can go on even when there is nothing
        // to show.
        if (googleMap == null || marker == null) {
            if (doAfter != null) {
                doAfter.a();
            }
            return;
        }

        LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
        boundsBuilder.include(marker.b());
        // Counts the points added to the bounds, not truly distinct ones. With only the marker the
        // count is 1, and a fixed zoom is used instead of bounds. With the marker plus the current
        // location the count is 2, and bounds are used.
        int distinctPointsCount = 1;

        if (cameraAlsoAtCurrentLocation && lastLocation != null) {
            boundsBuilder.include(new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()));
            distinctPointsCount += 1;
        }

        if (cameraAlsoAtMapBounds) {
            // Adds the two points bounds.b and bounds.a taken from the map, counting them as two.
            LatLngBounds bounds = googleMap.e().a().e;
            boundsBuilder.include(bounds.b);
            boundsBuilder.include(bounds.a);
            distinctPointsCount += 2;
        }

        // If an IllegalStateException is caught, no animation starts and doAfter is not called.
        try {
            CameraUpdate update;
            if (distinctPointsCount == 1) {
                update = CameraUpdateFactory.newLatLngZoom(marker.b(),
                        DEFAULT_ZOOM);
            } else {
                update = CameraUpdateFactory.newLatLngBounds(
                        boundsBuilder.build(), 0);
            }
            googleMap.animateCamera(update, doAfter);
        } catch (IllegalStateException e) {
            DebugLog.warnWithTagAndThrowable("map", "Padding too big!", e);
        }
    }

    /**
     * Fills the icon cache with all four saved and selected variants. Notifications whose feed is
     * not in feeds are skipped.
     */
    public void preloadMarkerIcons(Collection<Notification> notifications) {
        // Requires a non-null feeds map, because feeds.get is called without a check. The colour
        // is worked out once for each notification and reused for all four variants.
        for (Notification notification : notifications) {
            Feed feed = feeds.get(notification.getFeed());
            if (feed != null) {
                int markerColor = computeMarkerColor(notification);
                markerIconFactory.getMarkerIcon(markerColor, false, false);
                markerIconFactory.getMarkerIcon(markerColor, true, false);
                markerIconFactory.getMarkerIcon(markerColor, false, true);
                markerIconFactory.getMarkerIcon(markerColor, true, true);
            }
        }
    }

    public void setFeeds(Map<String, Feed> feeds) {
        this.feeds = feeds;
    }

    /**
     * Moves map location and zoom to display a set of new markers.
     * 
     * @param cameraAlsoAtCurrentLocation Whether the camera should also contain
     *            the current location on the screen.
     * @param doAfter A callback to call after panning is done.
     */
    public void zoomToAllMarkers(boolean cameraAlsoAtCurrentLocation,
            GoogleMap.CancelableCallback doAfter) {
        // With no map or no markers, doAfter runs at once. Otherwise the count is the number of
        // markers, plus one if the current location is included. One marker alone is centred at
        // DEFAULT_ZOOM, while one marker plus the location uses bounds.
        if (googleMap == null || markersById.isEmpty()) {
            if (doAfter != null) {
                doAfter.a();
            }
            return;
        }

        LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
        int distinctPointsCount = 0;

        for (Marker marker : markersById.values()) {
            boundsBuilder.include(marker.b());
            distinctPointsCount++;
        }

        if (cameraAlsoAtCurrentLocation && lastLocation != null) {
            boundsBuilder.include(new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()));
            distinctPointsCount++;
        }

        try {
            CameraUpdate update;
            if (distinctPointsCount == 1) {
                update = CameraUpdateFactory.newLatLngZoom((markersById.values()
                        .iterator().next()).b(), DEFAULT_ZOOM);
            } else {
                update = CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), 0);
            }
            // If the IllegalStateException below is caught, doAfter is not called.
            googleMap.animateCamera(update, doAfter);
        } catch (IllegalStateException e) {
            DebugLog.warnWithTagAndThrowable("map", "Padding too big!", e);
        }
    }

    /**
     * Handles map lifecycle events.
     */
    public void onPause() {
        if (mapView != null) {
            mapView.c();
        }
    }

    /**
     * Handles map lifecycle events.
     */
    public void onDestroy() {
        // Drops the MapView, so later lifecycle forwards and initMap attempts do nothing.
        if (mapView != null) {
            mapView.d();
            mapView = null;
        }
    }

    /**
     * Handles map lifecycle events.
     */
    public void onSaveInstanceState(Bundle outState) {
        if (mapView != null) {
            mapView.b(outState);
        }
    }

    /**
     * Adds new notifications to be displayed on the map.
     * 
     * @param notifications The notifications to add to a map.
     */
    public synchronized void addNotifications(Collection<Notification> notifications) {
        // The icons are preloaded first. With no map, the notifications are dropped. A repeated id
        // gets a second marker: markersById then points to the new one, while the old marker stays
        // on the map and in notificationsByMarker.
        if (googleMap != null) {
            preloadMarkerIcons(notifications);
            for (Notification notification : notifications) {
                Marker marker = googleMap.addMarker(createMarkerOptions(notification));
                notificationsByMarker.put(marker, notification);
                markersById.put(notification.getId(), marker);
            }
        }
    }

    /**
     * @return True if the marker for the given notification can be seen on the
     *         screen currently.
     */
    public boolean isMarkerVisible(String notificationId) {
        // Returns false when there is no map, the id is unknown or e() is null. Otherwise it
        // returns the result of testing marker.b() against the bounds read from the map.
        Marker marker = markersById.get(notificationId);
        return googleMap != null
                && marker != null
                && googleMap.e() != null
                && googleMap.e().a().e
                        .a(marker.b());
    }

    /**
     * Handles map lifecycle events.
     */
    public void onResume() {
        if (mapView != null) {
            mapView.b();
            initMap();
        }
    }

    /**
     * Handles map lifecycle events.
     */
    public void onLowMemory() {
        if (mapView != null) {
            mapView.e();
        }
    }

    /**
     * Removes all markers from a map.
     */
    public synchronized void clearMarkers() {
        // Removes each notification marker and empties both maps before googleMap.c(). The dot and
        // circle fields are then cleared, so that updateLocation adds new ones instead of moving
        // the old objects.
        if (googleMap != null) {
            for (Marker m : notificationsByMarker.keySet()) {
                m.a();
            }
            notificationsByMarker.clear();
            markersById.clear();
            googleMap.c();
            locationMarker = null;
            accuracyCircle = null;
            if (lastLocation != null) {
                updateLocation(lastLocation);
            }
        }
    }

    /**
     * Falls back to DEFAULT_ZOOM when there is no map or no camera position.
     */
    public float getZoom() {
        if (googleMap != null) {
            CameraPosition camPos = googleMap.a();
            if (camPos != null) {
                return camPos.b;
            }
        }
        return DEFAULT_ZOOM;
    }

    /**
     * Returns null until the map and its region data are available.
     */
    public LatLng getCameraCenter() {
        if (googleMap == null || googleMap.e() == null || googleMap.e().a() == null) {
            return null;
        }
        return googleMap.e().a().e
                .b();
    }

    /**
     * Returns 100 when there is no map. Otherwise it takes the distance in metres from the point
     * bounds.b to the camera centre, scaled by 0.6; a distance of 1000 m gives 600.
     */
    public double getViewRadius() {
        if (googleMap == null || googleMap.e() == null) {
            return 100;
        }

        return toLocation(googleMap.e().a().e.b).distanceTo(
                toLocation(getCameraCenter())) * 0.6;
    }

    public void setMyLocationEnabled(boolean enabled) {
        if (googleMap != null) {
            googleMap.a(enabled);
        }
    }

    public void stopAnimation() {
        if (googleMap != null) {
            googleMap.b();
        }
    }
}
