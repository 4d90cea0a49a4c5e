/*
 * Smooth scroller for a horizontal StripLayoutManager. It heads left when the target lies before
 * the first attached child's position and right otherwise, with no vertical component.
 */
package com.google.android.apps.scout;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearSmoothScroller;

final class DirectionalSmoothScroller extends LinearSmoothScroller {
    final StripLayoutManager owner;

    DirectionalSmoothScroller(StripLayoutManager layoutManager, Context context) {
        super(context);
        this.owner = layoutManager;
    }

    @Override
    public PointF computeScrollVectorForPosition(int targetPosition) {
        final float direction = targetPosition < owner.getPosition(
                owner.getChildAt(0)) ? -1f : 1f;
        return new PointF(direction, 0);
    }

    @Override
    protected int getHorizontalSnapPreference() {
        // The target's start edge lines up with the list's start.
        return SNAP_TO_START;
    }
}
