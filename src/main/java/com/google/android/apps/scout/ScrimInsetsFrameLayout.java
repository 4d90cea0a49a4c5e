/*
 * Records the system window insets passed to fitSystemWindows and, after drawing its children,
 * paints scrimDrawable over the inset strips at the four edges. The insets are also passed on to a
 * padding listener if one is set. Drawing stays disabled until insets arrive and a drawable is
 * configured.
 */
package com.google.android.apps.scout;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.nianticproject.scout.R;

/**
 * A frame layout that draws a scrim over the system window inset areas.
 */
public class ScrimInsetsFrameLayout extends FrameLayout {

  private Drawable scrimDrawable;

  private Rect insets;

  /**
   * Reused for every strip so draw allocates nothing.
   */
  private Rect scrimBounds = new Rect();

  private PaddingChangeListener insetsListener;

  public ScrimInsetsFrameLayout(Context context) {
    super(context);
    initAttributes(context, null, 0);
  }

  public ScrimInsetsFrameLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    initAttributes(context, attrs, 0);
  }

  public ScrimInsetsFrameLayout(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initAttributes(context, attrs, defStyle);
  }

  /**
   * With no drawable attribute the scrim stays null; setWillNotDraw(true) lets the framework skip
   * this view's own drawing until fitSystemWindows turns it back on.
   */
  private void initAttributes(Context context, AttributeSet attrs, int defStyle) {
    TypedArray a = context.obtainStyledAttributes(attrs,
        R.styleable.ScrimInsetsFrameLayout, defStyle, 0);
    if (a == null) {
      return;
    }
    scrimDrawable = a.getDrawable(R.styleable.ScrimInsetsFrameLayout_scrimDrawable);
    a.recycle();
    setWillNotDraw(true);
  }

  @Override
  public void draw(Canvas c) {
    // Children draw first so the scrim lies on top of them.
    super.draw(c);
    final int width = getWidth();
    final int height = getHeight();
    if (insets == null || scrimDrawable == null) {
      return;
    }

    final int restoreCount = c.save();
    // Translating by the scroll offset keeps the strips fixed to the view's edges while the
    // content scrolls.
    c.translate(getScrollX(), getScrollY());

    // Draw the scrim over the top inset area.
    scrimBounds.set(0, 0, width, insets.top);
    scrimDrawable.setBounds(scrimBounds);
    scrimDrawable.draw(c);

    // Draw the scrim over the bottom inset area.
    scrimBounds.set(0, height - insets.bottom, width, height);
    scrimDrawable.setBounds(scrimBounds);
    scrimDrawable.draw(c);

    // Draw the scrim over the left insets area.
    scrimBounds.set(0, insets.top, insets.left, height - insets.bottom);
    // Side strips run only between the top and bottom strips, so corners are painted once.
    // Example: a 1080x1920 view with insets top 75 and bottom 144 paints (0,0,1080,75) and
    // (0,1776,1080,1920).
    scrimDrawable.setBounds(scrimBounds);
    scrimDrawable.draw(c);

    // Draw the scrim over the right insets area.
    scrimBounds.set(width - insets.right, insets.top, width, height - insets.bottom);
    scrimDrawable.setBounds(scrimBounds);
    scrimDrawable.draw(c);

    c.restoreToCount(restoreCount);
  }

  @Override
  protected boolean fitSystemWindows(Rect insets) {
    // A copy is kept rather than the passed object; returning true marks the insets as consumed
    // here.
    this.insets = new Rect(insets);
    setWillNotDraw(scrimDrawable == null);
    ViewCompat.postInvalidateOnAnimation(this);
    if (insetsListener != null) {
      insetsListener.onPaddingChanged(insets);
    }
    return true; // Handled the system inset paddings.
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    if (scrimDrawable != null) {
      // The callback lets the drawable request redraws of this view; it is cleared on detach.
      scrimDrawable.setCallback(this);
    }
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    if (scrimDrawable != null) {
      scrimDrawable.setCallback(null);
    }
  }
}
