package com.google.android.apps.scout;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * This class is used to track whether the user is in the middle of a drag of
 * the map. Usually, while someone is touching the map, a pan-based query would
 * not be allowed.
 */
public final class DragDetectFrameLayout extends FrameLayout {
    private boolean touching = false;
    private float downX, downY;
    private float totalDx = 0, totalDy = 0;
    final ScoutMapFragment fragment;

    public DragDetectFrameLayout(ScoutMapFragment fragment, Context context) {
        super(context);
        this.fragment = fragment;
    }

    public boolean isTouching() {
        return touching;
    }

    /**
     * Squared, so no root is needed. For example, totals of 30 and 40 px give 2500, which is 50
     * px.
     */
    public float getDragDistanceSquared() {
        return totalDx * totalDx + totalDy * totalDy;
    }

    public void resetDrag() {
        // Totals add up across gestures until this is called.
        totalDx = totalDy = 0;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Masking strips the pointer index bits, so the checks compare only the action. Extra
        // pointer downs and ups match no case.
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                downX = ev.getRawX();
                downY = ev.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                touching = false;
                // Only a finished gesture adds movement, measured from its down point in raw
                // screen coordinates. A cancelled gesture adds nothing.
                totalDx += downX - ev.getRawX();
                totalDy += downY - ev.getRawY();
                break;
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                break;
        }

        // Always passes the event on, so the map still receives every touch.
        return super.dispatchTouchEvent(ev);
    }
}
