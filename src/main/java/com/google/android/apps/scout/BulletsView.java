/*
 * Draws a row of dot images as a page indicator, with one dot marked selected. setDotCount
 * rebuilds every dot from the current dot resource. setSelectedDot stores the index and updates
 * the existing dots, so a selection made before the dots exist is applied when they are built.
 * setDotResource takes effect only at the next setDotCount.
 */
package com.google.android.apps.scout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.apps.scout.util.AppUtils;
import com.nianticproject.scout.R;

import java.util.ArrayList;

public class BulletsView extends LinearLayout {
    private ArrayList<ImageView> dots;
    private int dotResource;
    private int selectedIndex;

    public BulletsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.dotResource = R.drawable.bullet_dot;
    }

    private ArrayList<ImageView> createDots(int count, int resId) {
        ArrayList<ImageView> newDots = new ArrayList<>(count);
        // 3dp on each side, so neighbouring dots sit 6dp apart.
        int margin = AppUtils.dpToPx(getContext(), 3.0f);
        // Old dots are dropped first so a rebuild never appends to the previous set.
        removeAllViews();
        for (int i = 0; i < count; i++) {
            ImageView dot = new ImageView(getContext());
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.setMargins(margin, 0, margin, 0);
            params.gravity = Gravity.CENTER_VERTICAL;
            dot.setLayoutParams(params);
            dot.setImageResource(resId);
            // An index outside 0..count-1 leaves every dot unselected.
            dot.setSelected(i == this.selectedIndex);
            addView(dot);
            newDots.add(dot);
        }
        return newDots;
    }

    public void setDotResource(int resId) {
        this.dotResource = resId;
    }

    public void setDotCount(int count) {
        this.dots = createDots(count, this.dotResource);
        // With zero or one dot the row is INVISIBLE, which still keeps its space in the layout.
        setVisibility(count > 1 ? VISIBLE : INVISIBLE);
    }

    public void setSelectedDot(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        // Before the first setDotCount there are no dots, so only the stored index changes.
        if (this.dots != null) {
            for (int i = 0; i < this.dots.size(); i++) {
                this.dots.get(i).setSelected(i == selectedIndex);
            }
        }
    }
}
