/*
 * A panel that shows a text message and animates its own appearance and disappearance. The
 * constructor inflates info_panel and loads the show and hide animations. Only the hide animation
 * gets PanelAnimationListener. showMessage sets the text, makes the content visible and plays the
 * show animation; hide plays the hide animation only while the panel is visible.
 */
package com.google.android.apps.scout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nianticproject.scout.R;

/**
 * Panel for showing informational messages.
 */
public class InfoPanel extends LinearLayout {
  View content;

  private Animation showAnimation;
  private Animation hideAnimation;

  private TextView messageView;

  private Animation.AnimationListener animationListener = new PanelAnimationListener(this);

  public InfoPanel(Context context, AttributeSet attributeSet) {
    super(context, attributeSet);

    View rootView = inflate(context, R.layout.info_panel, this);

    content = rootView.findViewById(R.id.info_content);
    messageView = (TextView) rootView.findViewById(R.id.message);

    showAnimation = AnimationUtils.loadAnimation(context, R.anim.show);
    hideAnimation = AnimationUtils.loadAnimation(context, R.anim.hide);
    // Only the hide animation is observed; the show animation runs with no listener.
    hideAnimation.setAnimationListener(this.animationListener);
  }

  /**
   * Tells the info panel to hide itself.
   */
  public void hide() {
    // Nothing happens when the panel itself is not VISIBLE. Otherwise clearAnimation cancels any
    // running show before the hide starts.
    if (this.getVisibility() == View.VISIBLE) {
      clearAnimation();
      startAnimation(hideAnimation);
    }
  }

  /**
   * Sets the current message to be shown on the info panel.
   */
  public void showMessage(String message) {
    this.messageView.setText(message);
    // Only the inner content view is made visible here; the panel's own visibility is not changed.
    content.setVisibility(View.VISIBLE);
    clearAnimation();
    startAnimation(showAnimation);
  }
}
