/*
 * Stand-in for the Google Maps Android API of Play services (not available here): a plain view
 * that keeps markers, circles and the camera in memory and calls the app's listeners. Only the
 * members the app calls, under the names it calls them.
 */
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * The map of a MapView: camera, markers and circles in memory. Camera moves take effect at once;
 * the end of an animated move is reported on the main thread afterwards, as on a device.
 */
public final class GoogleMap implements Marker.Owner {
  static final float MIN_ZOOM = 2f;
  static final float MAX_ZOOM = 21f;

  public interface CancelableCallback {
    /** The move finished. */
    void a();

    /** The move was cancelled. */
    void b();
  }

  public interface OnCameraChangeListener {
    void onCameraChange(CameraPosition position);
  }

  public interface OnMarkerClickListener {
    boolean onMarkerClick(Marker marker);
  }

  public interface OnMapClickListener {
    void onMapClick(LatLng point);
  }

  public interface InfoWindowAdapter {
    /** The whole info window, or null for the default frame. */
    View a(Marker marker);

    /** The contents of the default frame. */
    View b(Marker marker);
  }

  final MapView view;
  private final Handler handler = new Handler(Looper.getMainLooper());
  private final UiSettings uiSettings = new UiSettings();
  private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM);
  final List<Marker> markers = new ArrayList<Marker>();
  final List<Circle> circles = new ArrayList<Circle>();
  private OnCameraChangeListener cameraChangeListener;
  private OnMarkerClickListener markerClickListener;
  private OnMapClickListener mapClickListener;
  private InfoWindowAdapter infoWindowAdapter;
  private CancelableCallback pendingCallback;
  boolean myLocationEnabled;
  int paddingLeft, paddingTop, paddingRight, paddingBottom;
  View infoWindow;

  GoogleMap(MapView view) {
    this.view = view;
  }

  float density() {
    return view.getResources().getDisplayMetrics().density;
  }

  /** The camera position. */
  public CameraPosition a() {
    return camera;
  }

  /** Turns the map's own my-location layer on or off. */
  public void a(boolean enabled) {
    myLocationEnabled = enabled;
    view.invalidate();
  }

  /** Moves the camera at once. */
  public void a(CameraUpdate update) {
    b();
    setCamera(update.apply(this));
  }

  public void animateCamera(CameraUpdate update, CancelableCallback callback) {
    animateCamera(update, 0, callback);
  }

  /** Moves the camera; the callback hears of the end of the move on the main thread. */
  public void animateCamera(CameraUpdate update, int durationMs, final CancelableCallback callback) {
    // durationMs is ignored, while the Maps API moves the camera over the given time.
    b();
    setCamera(update.apply(this));
    pendingCallback = callback;
    handler.post(new Runnable() {
      @Override
      public void run() {
        if (pendingCallback == callback) {
          pendingCallback = null;
          if (callback != null) {
            callback.a();
          }
        }
      }
    });
  }

  /** Stops a camera move still under way, which tells its callback so. */
  public void b() {
    CancelableCallback callback = pendingCallback;
    pendingCallback = null;
    if (callback != null) {
      callback.b();
    }
  }

  /** Removes every marker and circle. */
  public void c() {
    markers.clear();
    circles.clear();
    infoWindow = null;
    view.invalidate();
  }

  /** The settings of the map's controls. */
  public UiSettings d() {
    return uiSettings;
  }

  /** The projection of the current camera. */
  public Projection e() {
    return new Projection(this);
  }

  public Marker addMarker(MarkerOptions options) {
    Marker marker = new Marker(this, options);
    markers.add(marker);
    view.invalidate();
    return marker;
  }

  public Circle addCircle(CircleOptions options) {
    Circle circle = new Circle(this, options);
    circles.add(circle);
    view.invalidate();
    return circle;
  }

  public void setOnCameraChangeListener(OnCameraChangeListener listener) {
    cameraChangeListener = listener;
  }

  public void setOnMarkerClickListener(OnMarkerClickListener listener) {
    markerClickListener = listener;
  }

  public void setOnMapClickListener(OnMapClickListener listener) {
    mapClickListener = listener;
  }

  public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
    infoWindowAdapter = adapter;
  }

  public void setPadding(int left, int top, int right, int bottom) {
    paddingLeft = left;
    paddingTop = top;
    paddingRight = right;
    paddingBottom = bottom;
  }

  void setCamera(CameraPosition position) {
    float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, position.b));
    camera = new CameraPosition(position.a, zoom);
    view.invalidate();
    if (cameraChangeListener != null) {
      cameraChangeListener.onCameraChange(camera);
    }
  }

  /**
   * A tap: of the markers whose icon lies under it, the one whose anchor is nearest gets the
   * click; with none, the map does.
   */
  void tap(float x, float y) {
    Marker hit = null;
    double best = Double.MAX_VALUE;
    for (Marker marker : markers) {
      // Markers with no icon bitmap can't be tapped here, though the Maps API makes its default
      // marker clickable.
      if (marker.getIcon() == null || marker.getIcon().bitmap == null) {
        continue;
      }
      android.graphics.PointF p = e().toScreenLocation(marker.b());
      int w = marker.getIcon().bitmap.getWidth();
      int h = marker.getIcon().bitmap.getHeight();
      float left = p.x - w * marker.getAnchorU();
      float top = p.y - h * marker.getAnchorV();
      double distance = Math.hypot(p.x - x, p.y - y);
      if (x >= left && x <= left + w && y >= top && y <= top + h && distance < best) {
        hit = marker;
        best = distance;
      }
    }
    if (hit != null) {
      if (markerClickListener == null || !markerClickListener.onMarkerClick(hit)) {
        // The Maps API's default for an unconsumed click also moves the camera to the marker; this
        // stub only sets the info window.
        onShowInfoWindow(hit);
      }
      return;
    }
    infoWindow = null;
    if (mapClickListener != null) {
      mapClickListener.onMapClick(e().fromScreenLocation(x, y));
    }
  }

  @Override
  public void onRemoved(Object item) {
    markers.remove(item);
    circles.remove(item);
    view.invalidate();
  }

  @Override
  public void onChanged() {
    view.invalidate();
  }

  @Override
  public void onShowInfoWindow(Marker marker) {
    // This stub never falls back to the adapter's b() contents or to a default title window when
    // a() gives null, as the Maps API does; infoWindow stays null.
    infoWindow = infoWindowAdapter != null ? infoWindowAdapter.a(marker) : null;
  }
}
