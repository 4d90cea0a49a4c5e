/*
 * Glide image target for a media gallery page that, once a load ends, switches between the
 * fragment's two views. A successful load reveals the full photo view and hides the thumbnail
 * placeholder. A failed load puts an error image into the thumbnail view instead.
 */
package com.google.android.apps.scout;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.nianticproject.scout.R;

final class GalleryImageTarget extends GlideDrawableImageViewTarget {

  final MediaGalleryPageFragment fragment;

  GalleryImageTarget(final MediaGalleryPageFragment fragment, final ImageView view) {
    super(view);
    this.fragment = fragment;
  }

  @Override public void onLoadFailed(final Exception e, final Drawable errorDrawable) {
    super.onLoadFailed(e, errorDrawable);
    // The photo view is not made visible on failure, so the error image goes into the thumbnail
    // view, which is left showing.
    fragment.thumbnailView.setImageResource(R.drawable.media_error);
  }

  @Override public void onResourceReady(final GlideDrawable resource,
      final GlideAnimation<? super GlideDrawable> glideAnimation) {
    super.onResourceReady(resource, glideAnimation);
    fragment.photoView.setVisibility(View.VISIBLE);
    fragment.thumbnailView.setVisibility(View.GONE);
  }
}
