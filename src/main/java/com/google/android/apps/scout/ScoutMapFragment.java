package com.google.android.apps.scout;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.apps.scout.content.Notification;
import com.google.android.apps.scout.content.Feed;
import com.google.android.apps.scout.util.AppUtils;
import com.google.android.apps.scout.util.LocationUtil;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.nianticproject.scout.R;

import java.util.List;
import java.util.Map;

/**
 * A Fragment that hosts a MapView object.
 */
public class ScoutMapFragment extends Fragment
    implements CameraChangeCallback, NotificationSelectListener {
  /** Current activity. */
  private FragmentActivity activity;

  /** Location manager. */
  private LocationManager locationManager;

  /** Container for this fragment. */
  DragDetectFrameLayout mapContainer;

  /** Controller for map view. */
  MapController mapController;

  /** Handler for delayed actions. */
  Handler handler;

  /** Runnable to perform a scout notification query only after map events stop. */
  private Runnable queryRunnable = new ZoomRestoreRunnable(this);

  /** Minimum drag distance in pixels that triggers a query. */
  private int panThreshold;

  /** Whether or not map queries should be delayed. */
  private boolean panQueryEnabled;

  /** Last zoom level setting. */
  Float lastZoom;

  /**
   * Schedules a notification system query to be issued after the map camera becomes idle.
   */
  private void scheduleQueryAfterPan() {
    // If the zoom is unchanged (within 0.01), this is a pan: pans shorter than panThreshold are
    // ignored, and longer ones query after 500 ms. A zoom change waits 1500 ms. lastZoom is only
    // seeded here, on the first call.
    if (panQueryEnabled) {
      float newZoom = mapController.getZoom();
      long sleep = 1500;
      if (lastZoom == null) {
        lastZoom = newZoom;
      }
      if (Math.abs(newZoom - lastZoom) < 0.01f) {
        // Squared distances avoid a square root. At 3x density, 40 dp is 120 px, so drags under
        // 14400 px² are ignored.
        float dragDistanceSq = mapContainer.getDragDistanceSquared();

        // Panning by a small amount should not trigger a query.
        if (dragDistanceSq < panThreshold * panThreshold) {
          return;
        }
        sleep = 500;
      }

      // Start timer to do query after panning. Restart it if we are already waiting.
      handler.removeCallbacks(queryRunnable);
      handler.postDelayed(queryRunnable, sleep);
    }
  }

  @Override
  public void onCameraChanged() {
    DebugLog.debugWithTag("mapfrag", "onMapPanned");
    scheduleQueryAfterPan();
  }

  /**
   * Sets the map padding.
   */
  public void setMapPadding(int l, int t, int r, int b) {
    if (mapController != null) {
      mapController.setPadding(l, t, r, b);
    }
  }

  /**
   * Updates the location shown on the map.
   */
  public void moveToLocation(Location location) {
    if (mapController != null) {
      mapController.updateLocation(location);
    }
  }

  /**
   * Centers the map at the given location.
   */
  public void panToLocation(Location location, float zoom, boolean animate,
                            final com.google.android.gms.maps.h_2 callback) {
    DebugLog.debugWithTag("mapfrag", "panToLocation");
    if (activity != null && mapController != null) {
      // Programmatic camera moves turn pan queries off, so the camera changes they cause do not
      // schedule a query.
      setPanQueryEnabled(false);
      mapController.panToLocation(location, zoom, animate,
          new PostingCallback(this, callback));
    }
  }

  @Override
  public void onNotificationSelected(Notification notification) {
    DebugLog.debugWithTag("mapfrag", "onMarkerClick");
    Intent intent = new Intent();
    // The cardId extra is absent when no notification was selected.
    intent.setAction("com.google.android.apps.scout.CARD_SELECTED");
    if (notification != null) {
      intent.putExtra("cardId", notification.getId());
    }
    activity.sendBroadcast(intent);
  }

  /**
   * Selects the marker for the given query.
   */
  public void setQuery(String query) {
    if (mapController != null) {
      mapController.selectMarker(query);
    }
  }

  /**
   * Moves the map camera to focus on a search term.
   */
  public void queryLocation(String query, boolean includeCurrentLocation, boolean keepVisibleRegion,
      final com.google.android.gms.maps.h_2 callback) {
    if (mapController != null) {
      setPanQueryEnabled(false);
      mapController.zoomToMarker(query, includeCurrentLocation, keepVisibleRegion,
          new PostingCallback(this, callback));
    }
  }

  /**
   * Sets the list of notifications.
   */
  public void setNotifications(List<Notification> notifications) {
    if (mapController != null) {
      mapController.addNotifications(notifications);
    }
  }

  /**
   * Sets the list of feeds.
   */
  public void setFeeds(Map<String, Feed> feeds) {
    if (mapController != null) {
      mapController.setFeeds(feeds);
    }
  }

  /**
   * Enables/disables searching for panned/scaled map queries and cancels any pending
   * notifications query.
   */
  public void setPanQueryEnabled(boolean enabled) {
    // Cancel first, so a query scheduled under the old setting cannot fire after the change.
    cancelPendingQuery();
    panQueryEnabled = enabled;
  }

  /**
   * Zooms the map to show all markers.
   */
  public void queryNearby(boolean animate, final com.google.android.gms.maps.h_2 callback) {
    if (mapController != null) {
      setPanQueryEnabled(false);
      mapController.zoomToAllMarkers(animate, new PostingCallback(this, callback));
    }
  }

  /**
   * Returns a reference to the map controller.
   */
  public MapController getMapController() {
    return mapController;
  }

  /**
   * Displays the given notification as the current selection.
   */
  public void showNotification(Notification notification) {
    if (mapController != null) {
      mapController.updateMarker(notification);
    }
  }

  /**
   * Returns whether the map shows the card with the given ID.
   */
  public boolean hasCard(String cardId) {
    return mapController != null ? mapController.isMarkerVisible(cardId) : false;
  }

  /**
   * Triggers a reload of the screen.
   */
  public void reload(boolean allowExpandRadius) {
    DebugLog.debugWithTag("mapfrag", "Reload.");

    // Reset map gesture drag detection state.
    mapContainer.resetDrag();

    Intent intent = new Intent();
    intent.setAction("com.google.android.apps.scout.RELOAD");
    if (allowExpandRadius) {
      intent.putExtra("allowExpandRadius", true);
    }
    activity.sendBroadcast(intent);
  }

  /**
   * Cancels a pending notification batch query.
   */
  public void cancelPendingQuery() {
    // handler is created in onCreate. This method, and setPanQueryEnabled, must not run before
    // then.
    handler.removeCallbacks(queryRunnable);
  }

  /**
   * Returns the location of the camera center.
   */
  public Location getCurrentLocation() {
    Location location = null;
    if (mapController != null) {
      LatLng latLng = mapController.getCameraCenter();
      if (latLng != null) {
        location = MapController.toLocation(latLng);
      }
    }
    return location;
  }

  /**
   * Returns the current zoom level of the map.
   */
  public float getZoomLevel() {
    // 15.5 is returned when there is no controller yet.
    return mapController == null ? 15.5f : mapController.getZoom();
  }

  /**
   * Centers the map on the best last known location and issues a notification query.
   */
  public void panToLastKnownLocation() {
    DebugLog.debugWithTag("mapfrag", "panToLastKnownLocationAndIssueQuery");
    if (activity != null && mapController != null) {
      // Nothing moves if no last known location is available.
      final Location bestLocation = LocationUtil.getBestLastLocation(activity, locationManager);
      if (bestLocation != null) {
        mapController.updateLocation(bestLocation);
        mapController.resetViewToCurrentLocation(new RefreshMapRunnable(this));
      }
    }
  }

  /**
   * Forces remove existing markers from the map.
   */
  public void refreshMarkers() {
    if (mapController != null) {
      mapController.clearMarkers();
    }
  }

  /**
   * Stops any pending map animations.
   */
  public void stopAnimation() {
    if (mapController != null) {
      mapController.stopAnimation();
    }
  }

  /**
   * Hides the map from users.
   */
  public void hideMap() {
    View v = getView();
    if (v != null) {
      v.setVisibility(View.GONE);
    }
  }

  /**
   * Shows the map to users.
   */
  public void showMap() {
    View v = getView();
    if (v != null) {
      v.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Clears the selected marker.
   */
  public void clearSelection() {
    if (mapController != null) {
      mapController.clearSelection();
    }
  }

  /**
   * Centers the map at the given location and reloads the cards for it.
   */
  public void centerOn(Location location, float zoom, boolean animate,
      final com.google.android.gms.maps.h_2 callback) {
    panToLocation(location, zoom, animate, callback);
    reload(true);
  }

  /**
   * Zooms the map to the markers of the loaded cards.
   */
  public void refresh(boolean animate) {
    queryNearby(animate, null);
  }

  /**
   * Shows or hides the map's own location layer.
   */
  public void setMyLocationEnabled(boolean enabled) {
    if (mapController != null) {
      mapController.setMyLocationEnabled(enabled);
    }
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    this.activity = (FragmentActivity) activity;
    // The controller is created at attach time so it exists before onCreate forwards to it.
    this.mapController = new MapController(this.activity);
    locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
    // The 40 dp pan threshold is converted to pixels for the current screen density.
    panThreshold = AppUtils.dpToPx(activity, 40.0f);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    DebugLog.debugWithTag("mapfrag", "onCreate");
    super.onCreate(savedInstanceState);
    handler = new Handler();
    mapController.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.map_fragment, container, false);
    // The map is wrapped so drags can be measured. The wrapper is returned as the fragment view,
    // so hideMap and showMap act on it.
    mapContainer = new DragDetectFrameLayout(this, getActivity());
    mapContainer.addView(view);
    view.setClickable(false);
    view.setFocusable(false);
    mapController.setMapView((MapView) view.findViewById(R.id.map_view));
    mapController.setSelectListener(this);
    mapController.onCreate(savedInstanceState);
    mapController.setCameraListener(this);
    return mapContainer;
  }

  @Override
  public void onDestroy() {
    DebugLog.debugWithTag("mapfrag", "onDestroy");
    // MapView needs lifecycle calls forwarded. Teardown runs before super here, and onResume
    // forwards after super.
    mapController.onDestroy();
    super.onDestroy();
  }

  @Override
  public void onLowMemory() {
    DebugLog.debugWithTag("mapfrag", "onLowMemory");
    mapController.onLowMemory();
    super.onLowMemory();
  }

  @Override
  public void onPause() {
    DebugLog.debugWithTag("mapfrag", "onPause");
    mapController.onPause();
    super.onPause();
  }

  @Override
  public void onResume() {
    DebugLog.debugWithTag("mapfrag", "onResume");
    super.onResume();
    mapController.onResume();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // The map state is stored in the same bundle as the fragment's own state.
    mapController.onSaveInstanceState(outState);
  }
}
