package com.google.android.apps.scout;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

final class GalleryImageTarget extends v.d_2 {

  final MediaGalleryPageFragment fragment;

  GalleryImageTarget(final MediaGalleryPageFragment fragment, final ImageView view) {
    super(view);
    this.fragment = fragment;
  }

  /**
   * On a load failure the thumbnail shows the error image; the photo view is left as it was.
   */
  @Override public void a(final Exception e, final Drawable errorDrawable) {
    super.a(e, errorDrawable);
    fragment.thumbnailView.setImageResource(AppResources.DrawableRes.media_error);
  }

  @Override public void a(final p.b_2 resource, final u.e_2<? super p.b_2> glideAnimation) {
    super.a(resource, glideAnimation);
    // The photo is shown only after a successful load, and the thumbnail is hidden.
    fragment.photoView.setVisibility(View.VISIBLE);
    fragment.thumbnailView.setVisibility(View.GONE);
  }
}
