/*
 * Holds one slide's state (progress, sliding, the touch's start y). touchListener feeds each
 * MotionEvent to onSlideTouch, and toggle starts a slide directly. Finger moves set progress
 * directly. A release or toggle hands over to animateTo, which steps progress on handler, then
 * calls onSlideFinished. apply turns progress into scale and translation of the target, measured
 * against the source's screen position. setTargets must run before anything is drawn.
 */
package com.google.android.apps.scout;

import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.apps.scout.util.AppUtils;

/**
 * A touch-driven slide between a card of the strip and the full card: the target view grows from
 * the bounds of the source view to its own as the finger moves (upward slides open, the others
 * close), then the slide completes or falls back when the finger lifts. A tap runs it whole.
 */
abstract class SlideBase {
  /** Whether an upward drag runs the slide (a downward one otherwise). */
  final boolean upward;
  /** The finger travel, in pixels, of a whole slide. */
  final int height;
  /**
   * Travel of 20 dp that still counts as a tap; a slide starts only past it, and progress is
   * measured from its edge.
   */
  final int tapSlop;
  /**
   * Tied to the looper of the thread that builds this object; animation frames are posted to it.
   */
  final Handler handler = new Handler();

  View from;
  View to;
  boolean enabled = true;
  boolean sliding;
  float startY;
  /** 0 shows the target over the source view, 1 at its own bounds. */
  float progress;

  public View.OnTouchListener touchListener = new View.OnTouchListener() {
    @Override
    public boolean onTouch(View v, MotionEvent ev) {
      return onSlideTouch(ev);
    }
  };

  SlideBase(CardStrip strip, Toolbar toolbar, boolean upward, boolean open, int left, int color,
      int top, int height) {
    this.upward = upward;
    // At least 1, so the division in onSlideTouch never divides by zero.
    this.height = Math.max(1, height);
    this.tapSlop = AppUtils.dpToPx(strip.getContext(), 20.0f);
    this.progress = restProgress();
  }

  /**
   * Progress at rest: 0 for an upward slide, which runs to 1, and 1 for a downward one, which runs
   * to 0.
   */
  private float restProgress() {
    return upward ? 0f : 1f;
  }

  /** Sets the view the slide starts from and the view that grows out of it. */
  void setTargets(View from, View to) {
    this.from = from;
    this.to = to;
  }

  /** Turns touch handling on or off. */
  void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  /** Shows the target at rest. */
  void reset() {
    progress = restProgress();
    // At rest the target is always drawn at its own bounds, whichever way the slide runs.
    apply(1f);
  }

  /** Runs the whole slide, as a tap does. */
  void toggle() {
    if (!sliding) {
      onSlideStarted();
      // Goes from rest to the far end and reports a completed slide.
      animateTo(1f - restProgress(), false);
    }
  }

  /**
   * Places the visible target at the current progress before the first frame, so it first appears
   * there and not at its own bounds.
   */
  protected void onSlideStarted() {
    sliding = true;
    onBeginAnimation();
    if (to != null) {
      to.setVisibility(View.VISIBLE);
    }
    apply(progress);
  }

  /** @param open whether the slide fell back to where it started */
  protected void onSlideFinished(boolean open) {
    onEndAnimation(open);
  }

  protected void onBeginAnimation() {
  }

  protected void onEndAnimation(boolean aborted) {
  }

  final boolean onSlideTouch(MotionEvent ev) {
    if (!enabled) {
      return false;
    }
    // Worked out before the action is known; on ACTION_DOWN it uses the old startY and is ignored.
    float dy = ev.getRawY() - startY;
    // Positive in the slide's own direction, so one formula serves both kinds.
    float moved = upward ? -dy : dy;
    switch (ev.getAction() & MotionEvent.ACTION_MASK) {
      case MotionEvent.ACTION_DOWN:
        startY = ev.getRawY();
        return false;
      case MotionEvent.ACTION_MOVE:
        // Never starts while CardStrip.expanded is set.
        if (!sliding && moved > tapSlop && !CardStrip.expanded) {
          onSlideStarted();
        }
        if (sliding) {
          // With tapSlop 40 and height 400, a finger 240 px along gives (240 - 40) / 400 = 0.5,
          // clamped to 0..1.
          float travel = Math.max(0f, Math.min(1f, (moved - tapSlop) / height));
          progress = upward ? travel : 1f - travel;
          apply(progress);
          return true;
        }
        return false;
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        if (sliding) {
          // A third of the way completes the slide; less falls back.
          boolean aborted = ev.getAction() == MotionEvent.ACTION_CANCEL
              || Math.abs(progress - restProgress()) < 0.33f;
          // ACTION_CANCEL always falls back; for example, an upward slide at 0.3 is under 0.33
          // from rest and falls back as well.
          animateTo(aborted ? restProgress() : 1f - restProgress(), aborted);
          return true;
        }
        return false;
      default:
        // Other actions, such as a second pointer, are consumed only while a slide runs.
        return sliding;
    }
  }

  /**
   * Steps 0.125 every 16 ms, so 0 to 1 takes 8 frames, about 128 ms; each step is clamped to end,
   * so the exact equality in run is reached.
   */
  private void animateTo(final float end, final boolean aborted) {
    handler.post(new Runnable() {
      @Override
      public void run() {
        float step = 0.125f;
        progress = end > progress ? Math.min(end, progress + step) : Math.max(end, progress - step);
        apply(progress);
        if (progress != end) {
          handler.postDelayed(this, 16);
        } else {
          sliding = false;
          // Redrawn at full bounds even after falling back to 0, then the subclass is told.
          apply(1f);
          onSlideFinished(aborted);
        }
      }
    });
  }

  /** Scales and moves the target between the source's bounds (0) and its own (1). */
  private void apply(float p) {
    if (to == null) {
      return;
    }
    // A top-left pivot keeps the scaled corner where the translation puts it.
    to.setPivotX(0);
    to.setPivotY(0);
    // Before layout, with zero size, or without a source, there is nothing to scale against.
    if (from == null || p >= 1f || to.getWidth() == 0 || to.getHeight() == 0) {
      to.setScaleX(1f);
      to.setScaleY(1f);
      to.setTranslationX(0);
      to.setTranslationY(0);
      return;
    }
    int[] fromPos = new int[2];
    int[] toPos = new int[2];
    from.getLocationOnScreen(fromPos);
    to.getLocationOnScreen(toPos);
    // Removing the current translation gives the laid-out position, so repeated calls don't
    // compound.
    toPos[0] -= (int) to.getTranslationX();
    toPos[1] -= (int) to.getTranslationY();
    // A 200 px source and an 800 px target give 0.25; at p = 0.5 the scale is 0.25 + 0.75 * 0.5 =
    // 0.625.
    float sx = (float) from.getWidth() / to.getWidth();
    float sy = (float) from.getHeight() / to.getHeight();
    to.setScaleX(sx + (1f - sx) * p);
    to.setScaleY(sy + (1f - sy) * p);
    to.setTranslationX((fromPos[0] - toPos[0]) * (1f - p));
    to.setTranslationY((fromPos[1] - toPos[1]) * (1f - p));
  }
}
