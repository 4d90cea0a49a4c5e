/*
 * Stand-in for the Google Maps Android API of Play services (not available here): a plain view
 * that keeps markers, circles and the camera in memory and calls the app's listeners. Only the
 * members the app calls, under the names it calls them.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.Marker;

/**
 * A plain view that draws the map's circles and markers on a flat background; a drag pans the
 * camera and a tap clicks the marker under it or the map.
 */
public class MapView extends FrameLayout {
  private final GoogleMap map = new GoogleMap(this);
  private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final int touchSlop;
  private float lastX, lastY, downX, downY;
  private boolean dragging;

  public MapView(Context context) {
    this(context, null);
  }

  public MapView(Context context, AttributeSet attrs) {
    super(context, attrs);
    setWillNotDraw(false);
    setBackgroundColor(0xFFE8E4D8);
    touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
  }

  /** The map. */
  public GoogleMap a() {
    return map;
  }

  /** onCreate: restores the camera saved by b(Bundle). */
  public void a(Bundle savedInstanceState) {
    if (savedInstanceState != null && savedInstanceState.containsKey("map_camera_lat")) {
      map.setCamera(new CameraPosition(new com.google.android.gms.maps.model.LatLng(
          savedInstanceState.getDouble("map_camera_lat"),
          savedInstanceState.getDouble("map_camera_lng")),
          savedInstanceState.getFloat("map_camera_zoom")));
    }
  }

  /** onResume. */
  public void b() {
  }

  /** onSaveInstanceState: keeps the camera. */
  public void b(Bundle outState) {
    CameraPosition camera = map.a();
    outState.putDouble("map_camera_lat", camera.a.a);
    outState.putDouble("map_camera_lng", camera.a.b);
    outState.putFloat("map_camera_zoom", camera.b);
  }

  /** onPause: a camera move under way is cancelled. */
  public void c() {
    map.b();
  }

  /** onDestroy. */
  public void d() {
    map.b();
  }

  /** onLowMemory. */
  public void e() {
  }

  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    // Only one-finger drags and taps are handled; the pinch and double-tap zoom gestures the Maps
    // API offers do nothing here.
    switch (ev.getActionMasked()) {
      case MotionEvent.ACTION_DOWN:
        downX = lastX = ev.getX();
        downY = lastY = ev.getY();
        dragging = false;
        return true;
      case MotionEvent.ACTION_MOVE:
        if (!dragging && Math.hypot(ev.getX() - downX, ev.getY() - downY) > touchSlop) {
          dragging = true;
        }
        if (dragging) {
          pan(lastX - ev.getX(), lastY - ev.getY());
          lastX = ev.getX();
          lastY = ev.getY();
        }
        return true;
      case MotionEvent.ACTION_UP:
        if (dragging) {
          pan(lastX - ev.getX(), lastY - ev.getY());
          // The camera has settled where the finger left it.
          map.setCamera(map.a());
        } else {
          map.tap(ev.getX(), ev.getY());
        }
        dragging = false;
        return true;
      default:
        return true;
    }
  }

  private void pan(float dx, float dy) {
    if (dx != 0 || dy != 0) {
      android.graphics.PointF center = map.e().toScreenLocation(map.a().a);
      map.setCamera(new CameraPosition(
          map.e().fromScreenLocation(center.x + dx, center.y + dy), map.a().b));
    }
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    Projection projection = map.e();
    float metersPerPixel = (float) (156543.03392 * Math.cos(Math.toRadians(map.a().a.a))
        / Math.pow(2, map.a().b) / map.density());
    for (Circle circle : map.circles) {
      PointF p = projection.toScreenLocation(circle.getCenter());
      float r = (float) (circle.getRadius() / metersPerPixel);
      paint.setStyle(Paint.Style.FILL);
      paint.setColor(circle.fillColor);
      canvas.drawCircle(p.x, p.y, r, paint);
      paint.setStyle(Paint.Style.STROKE);
      paint.setStrokeWidth(circle.strokeWidth);
      paint.setColor(circle.strokeColor);
      canvas.drawCircle(p.x, p.y, r, paint);
    }
    paint.setStyle(Paint.Style.FILL);
    for (Marker marker : map.markers) {
      PointF p = projection.toScreenLocation(marker.b());
      if (marker.getIcon() != null && marker.getIcon().bitmap != null) {
        android.graphics.Bitmap icon = marker.getIcon().bitmap;
        canvas.drawBitmap(icon, p.x - icon.getWidth() * marker.getAnchorU(),
            p.y - icon.getHeight() * marker.getAnchorV(), paint);
      } else {
        // A marker with no icon bitmap is drawn as a red dot, where the Maps API draws its default
        // pin.
        paint.setColor(Color.RED);
        canvas.drawCircle(p.x, p.y, 6 * map.density(), paint);
      }
    }
  }
}
