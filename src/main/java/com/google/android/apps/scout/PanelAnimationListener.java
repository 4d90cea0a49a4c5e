/*
 * Hides the info panel's content when its animation ends, setting it to GONE so it takes no layout
 * space. Start and repeat events are ignored.
 */
package com.google.android.apps.scout;

import android.view.View;
import android.view.animation.Animation;

final class PanelAnimationListener implements Animation.AnimationListener {
    final InfoPanel panel;

    PanelAnimationListener(InfoPanel infoPanel) {
        panel = infoPanel;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        panel.content.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
