package com.google.android.apps.scout;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

final class GalleryImageWithTitleTarget extends v.d_2 {

  final MediaGalleryPageFragment fragment;
  final TextView titleView;

  GalleryImageWithTitleTarget(
      final MediaGalleryPageFragment fragment, final ImageView view, final TextView titleView) {
    super(view);
    this.fragment = fragment;
    this.titleView = titleView;
  }

  /**
   * On a load failure the thumbnail shows the error image and the title stays hidden.
   */
  @Override public void a(final Exception e, final Drawable errorDrawable) {
    super.a(e, errorDrawable);
    fragment.thumbnailView.setImageResource(AppResources.DrawableRes.media_error);
  }

  @Override public void a(final p.b_2 resource, final u.e_2<? super p.b_2> glideAnimation) {
    super.a(resource, glideAnimation);
    // The title is shown only after a successful load, on a black background.
    a.setBackgroundColor(Color.BLACK);
    fragment.thumbnailView.setVisibility(View.GONE);
    titleView.setVisibility(View.VISIBLE);
  }
}
