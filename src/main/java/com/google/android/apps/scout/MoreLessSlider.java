/*
 * Three-position picker (-1 less, 0 middle, 1 more) drawn as three image buttons over a touch
 * area. A touch anywhere on the area snaps to the nearest button and highlights it on every event,
 * while the listener hears the position only when the finger lifts. The position field drives the
 * highlight, which setPosition and setEnabled re-apply.
 */
package com.google.android.apps.scout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nianticproject.scout.R;

public class MoreLessSlider extends RelativeLayout
    implements View.OnClickListener, View.OnTouchListener {

  /** Told when the user lets go of the slider on a position. */
  public interface OnPositionChangedListener {
    void onPositionChanged(MoreLessSlider slider, int position);
  }

  private ImageButton leftButton;
  private ImageButton centerButton;
  private ImageButton rightButton;
  private LinearLayout buttonRow;
  private RelativeLayout touchArea;
  private int position;

  private OnPositionChangedListener listener;

  public MoreLessSlider(Context context, AttributeSet attrs) {
    super(context, attrs);

    View view = inflate(context, R.layout.more_less_slider, this);

    touchArea = (RelativeLayout) view.findViewById(R.id.slider_touch_area);
    touchArea.setOnTouchListener(this);

    buttonRow = (LinearLayout) view.findViewById(R.id.slider_buttons);
    leftButton = (ImageButton) view.findViewById(R.id.slider_less);
    centerButton = (ImageButton) view.findViewById(R.id.slider_middle);
    rightButton = (ImageButton) view.findViewById(R.id.slider_more);
    leftButton.setSelected(false);
    centerButton.setSelected(true);
    rightButton.setSelected(false);
  }

  @Override
  public boolean hasFocusable() {
    // Reports no focusable content to any container that asks.
    return false;
  }

  private int horizontalDistance(View view, float x) {
    // Distance in pixels from x to the button's integer centre; a button spanning 100 to 201 has
    // its centre at 150.
    return Math.abs((view.getLeft() + view.getRight()) / 2 - Math.round(x));
  }

  @Override
  public void onClick(View v) {
  }

  /**
   * Values other than -1, 0 and 1 leave no button selected.
   */
  public void setPosition(int i) {
    position = i;
    leftButton.setSelected(position == -1);
    centerButton.setSelected(position == 0);
    rightButton.setSelected(position == 1);
  }

  public void setListener(OnPositionChangedListener listener) {
    this.listener = listener;
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    if (v == touchArea && isEnabled()) {
      int leftDistance = horizontalDistance(leftButton, event.getX());
      int centerDistance = horizontalDistance(centerButton, event.getX());
      int rightDistance = horizontalDistance(rightButton, event.getX());

      // Ties go rightwards: with centres at 50, 150 and 250, x = 100 is 50 from both left and
      // centre and picks 0, while x = 200 is 50 from both centre and right and picks 1.
      if (leftDistance < centerDistance) {
        setPosition(-1);
      } else if (centerDistance < rightDistance) {
        setPosition(0);
      } else {
        setPosition(1);
      }
      // Dragging only moves the highlight; the listener fires once, when the finger is released.
      if (listener != null
          && event.getAction() == MotionEvent.ACTION_UP) {
        listener.onPositionChanged(this, position);
      }
    }

    // Every touch is consumed, even when the slider is disabled or the event comes from another
    // view.
    return true;
  }

  @Override
  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);
    buttonRow.setEnabled(enabled);
    leftButton.setEnabled(enabled);
    centerButton.setEnabled(enabled);
    rightButton.setEnabled(enabled);
    // Re-applies the selected states after the enabled change.
    setPosition(position);
  }
}
