/*
 * A DrawerLayout that refuses to intercept touches landing on registered views, so those views
 * keep gestures the drawer would otherwise take. Views are added with addIgnoredView, and each
 * intercept check tests them in order.
 */
package com.google.android.apps.scout;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.google.common.collect.Lists;

import java.util.List;

public class CustomDrawerLayout extends DrawerLayout {
    private List<View> ignoredViews;
    private Rect tempRect;

    public CustomDrawerLayout(Context context) {
        super(context);
        initialize();
    }

    public CustomDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    private void initialize() {
        this.ignoredViews = Lists.newArrayList();
        // One reused rectangle avoids an allocation on every touch event.
        this.tempRect = new Rect();
    }

    public void addIgnoredView(View v) {
        // The list keeps every view it is given, duplicates included.
        this.ignoredViews.add(v);
    }

    // Touches landing on an ignored view are left to that view instead of the drawer.
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        for (View v : this.ignoredViews) {
            // Views with no visible area are skipped; raw touch coordinates are rounded to whole
            // pixels and compared with the view's global visible rectangle.
            if (v.getGlobalVisibleRect(this.tempRect) && this.tempRect.contains(Math.round(event.getRawX()), Math.round(event.getRawY()))) {
                return false;
            }
        }
        return super.onInterceptTouchEvent(event);
    }
}
