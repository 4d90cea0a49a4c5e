/*
 * Drives a card's expansion or collapse over 200 ms by passing each interpolated progress value,
 * together with the direction, to the card's setExpansion.
 */
package com.google.android.apps.scout;

import android.os.Build;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

final class StripAnimation extends Animation {
    final CardStrip strip;
    private NotificationCardHolder card;
    private final boolean expanding;

    public StripAnimation(CardStrip cardStrip, NotificationCardHolder openCard, boolean expanding) {
        super();
        strip = cardStrip;
        card = openCard;
        this.expanding = expanding;
        Interpolator interpolator;
        // From Honeycomb on, the decelerate_cubic interpolator resource is used. Below it, a
        // linear interpolator gives constant-speed motion.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            interpolator = AnimationUtils.loadInterpolator(cardStrip.getContext(), android.R.interpolator.decelerate_cubic);
        } else {
            interpolator = new LinearInterpolator(cardStrip.getContext(), null);
        }

        setInterpolator(interpolator);
        setDuration(200L);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        card.setExpansion(interpolatedTime, expanding);
    }

    /**
     * Returning true tells the animation system that the animated view's bounds change on each
     * frame.
     */
    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
