/*
 * Glide target that draws a card image into its ImageView and updates the holder's separate icon
 * view to match the outcome of the load.
 */
package com.google.android.apps.scout;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.nianticproject.scout.R;

final class ImageTarget extends GlideDrawableImageViewTarget {
    final NotificationCardHolder owner;

    ImageTarget(NotificationCardHolder holder, ImageView view) {
        super(view);
        owner = holder;
    }

    @Override
    public void onLoadFailed(Exception e, Drawable errorDrawable) {
        super.onLoadFailed(e, errorDrawable);
        // On failure the holder's icon view is switched to the load_error drawable.
        owner.iconView.setImageResource(R.drawable.load_error);
    }

    @Override
    public void onResourceReady(GlideDrawable resource,
            GlideAnimation<? super GlideDrawable> glideAnimation) {
        super.onResourceReady(resource, glideAnimation);
        // Once the image is ready, the icon view is hidden entirely, leaving only the loaded
        // image.
        owner.iconView.setVisibility(View.GONE);
    }
}
