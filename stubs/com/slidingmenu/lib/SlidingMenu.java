// Stand-in for the SlidingMenu library: a small working replacement (see the class comment).
package com.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Stand-in for the SlidingMenu library: a small working replacement. The activity's content and a
 * secondary (right-hand) menu view sit side by side; showSecondaryMenu slides the content aside to
 * reveal the menu and showContent slides it back. Only the members the app calls are here.
 */
public class SlidingMenu extends FrameLayout {

  public static final int LEFT = 0;
  public static final int RIGHT = 1;
  public static final int TOUCHMODE_NONE = 2;
  public static final int SLIDING_WINDOW = 0;

  /** Called when the menu has closed. */
  public interface OnClosedListener {
    void onClosed();
  }

  private int mode = LEFT;
  private float fadeDegree;
  private int behindOffset;
  private int shadowWidth;
  private Drawable shadowDrawable;
  private boolean open;
  private OnClosedListener closedListener;
  private final FrameLayout behind;
  private final FrameLayout above;

  public SlidingMenu(Context context) {
    super(context);
    behind = new FrameLayout(context);
    above = new FrameLayout(context);
    addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    behind.setVisibility(View.INVISIBLE);
  }

  public void setMode(int mode) {
    this.mode = mode;
  }

  /** This replacement opens only through showSecondaryMenu/toggle, as with TOUCHMODE_NONE. */
  public void setTouchModeAbove(int touchModeAbove) {
  }

  public void setFadeDegree(float fadeDegree) {
    this.fadeDegree = fadeDegree;
  }

  /**
   * This only stores the offset, which reaches the menu when setSecondaryMenu runs, so call this
   * first; the library also applies a new offset to a menu already set.
   */
  public void setBehindOffsetRes(int resId) {
    behindOffset = getResources().getDimensionPixelSize(resId);
  }

  public void setShadowWidthRes(int resId) {
    shadowWidth = getResources().getDimensionPixelSize(resId);
  }

  public void setShadowDrawable(int resId) {
    shadowDrawable = getResources().getDrawable(resId);
  }

  /** The menu shown on the right when the content slides to the left. */
  public void setSecondaryMenu(View view) {
    behind.removeAllViews();
    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
        LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    // The menu leaves behindOffset of the content showing on the left.
    lp.leftMargin = behindOffset;
    behind.addView(view, lp);
  }

  public void setOnClosedListener(OnClosedListener listener) {
    closedListener = listener;
  }

  /**
   * Moves the activity's window content (SLIDING_WINDOW, the only style the app uses) into this
   * menu's "above" layer and puts the menu in its place.
   */
  public void attachToActivity(Activity activity, int slideStyle) {
    // slideStyle is ignored, so the whole window content always moves, whereas the library slides
    // only the content view for SLIDING_CONTENT.
    ViewGroup parent = (ViewGroup) activity.getWindow().getDecorView();
    View content = parent.getChildAt(0);
    parent.removeView(content);
    above.addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    parent.addView(this, 0, new ViewGroup.LayoutParams(
        LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
  }

  /** Slides the content aside to show the secondary menu. */
  public void showSecondaryMenu() {
    if (open) {
      return;
    }
    open = true;
    behind.setVisibility(View.VISIBLE);
    // The slide is immediate, unlike the library's showSecondaryMenu, which animates by default.
    int width = getWidth() - behindOffset;
    above.setTranslationX(mode == RIGHT ? -width : width);
    // The content drops to a fixed alpha while open, whereas the library's fade shades the menu
    // and eases as it opens.
    above.setAlpha(1f - fadeDegree / 2);
  }

  /** Slides the content back over the menu. */
  public void showContent() {
    if (!open) {
      return;
    }
    open = false;
    above.setTranslationX(0);
    above.setAlpha(1f);
    behind.setVisibility(View.INVISIBLE);
    if (closedListener != null) {
      closedListener.onClosed();
    }
  }

  /** The shadow falls on the menu along the edge of the content still in view. */
  @Override
  protected void dispatchDraw(Canvas canvas) {
    super.dispatchDraw(canvas);
    if (open && shadowDrawable != null && shadowWidth > 0) {
      int left = mode == RIGHT ? behindOffset : getWidth() - behindOffset - shadowWidth;
      shadowDrawable.setBounds(left, 0, left + shadowWidth, getHeight());
      shadowDrawable.draw(canvas);
    }
  }

  /** While the menu shows, a touch on the strip of content still in view closes it. */
  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    if (open && ev.getAction() == MotionEvent.ACTION_DOWN) {
      boolean onContent = mode == RIGHT ? ev.getX() < behindOffset
          : ev.getX() > getWidth() - behindOffset;
      if (onContent) {
        showContent();
        return true;
      }
    }
    return super.onInterceptTouchEvent(ev);
  }
}
