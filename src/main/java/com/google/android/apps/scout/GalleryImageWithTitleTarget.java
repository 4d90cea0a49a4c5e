/*
 * Glide image target for a gallery page that has a title. A successful load paints the target
 * view's background black, hides the fragment's thumbnail and shows the given title view. A failed
 * load puts an error image into the thumbnail.
 */
package com.google.android.apps.scout;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.nianticproject.scout.R;

final class GalleryImageWithTitleTarget extends GlideDrawableImageViewTarget {

  final MediaGalleryPageFragment fragment;
  final TextView titleView;

  GalleryImageWithTitleTarget(
      final MediaGalleryPageFragment fragment, final ImageView view, final TextView titleView) {
    super(view);
    this.fragment = fragment;
    this.titleView = titleView;
  }

  @Override public void onLoadFailed(final Exception e, final Drawable errorDrawable) {
    super.onLoadFailed(e, errorDrawable);
    fragment.thumbnailView.setImageResource(R.drawable.media_error);
  }

  @Override public void onResourceReady(final GlideDrawable resource,
      final GlideAnimation<? super GlideDrawable> glideAnimation) {
    super.onResourceReady(resource, glideAnimation);
    // view is the ImageView held by the Glide base class; the black background shows in any area
    // the loaded image does not cover.
    view.setBackgroundColor(Color.BLACK);
    fragment.thumbnailView.setVisibility(View.GONE);
    // The title appears only once an image has loaded; on failure its visibility is not touched.
    titleView.setVisibility(View.VISIBLE);
  }
}
