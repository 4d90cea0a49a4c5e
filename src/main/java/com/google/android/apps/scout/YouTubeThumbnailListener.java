/*
 * Listener for a YouTube thumbnail view on a gallery page. On success it hands the video id to the
 * supplied loader and adds the thumbnail view to fill the container. It then adds the play icon
 * centered over the thumbnail and makes the container visible. On failure it adds nothing.
 */
package com.google.android.apps.scout;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.youtube.player.YouTubeThumbnailView;

final class YouTubeThumbnailListener
    implements com.google.android.youtube.player.q_2 {

  final MediaGalleryPageFragment fragment;

  final String videoId;

  final ViewGroup container;

  final YouTubeThumbnailView thumbnailView;

  final ImageView playIcon;

  YouTubeThumbnailListener(
      final MediaGalleryPageFragment fragment,
      final String videoId,
      final ViewGroup container,
      YouTubeThumbnailView thumbnailView,
      ImageView playIcon) {
    this.fragment = fragment;
    this.videoId = videoId;
    this.container = container;
    this.thumbnailView = thumbnailView;
    this.playIcon = playIcon;
  }

  /**
   * Nothing is added on failure, and the container's visibility is not changed.
   */
  @Override
  public void a(final YouTubeThumbnailView youTubeThumbnailView,
      final com.google.android.youtube.player.c_2 youTubeInitializationError) {
    // Initialization errors are ignored.
  }

  @Override
  public void a(final YouTubeThumbnailView youTubeThumbnailView,
      final com.google.android.youtube.player.n_2 youTubeThumbnailLoader) {
    youTubeThumbnailLoader.a(videoId);
    // addView throws if a view already has a parent, so this callback can run only once for a
    // given thumbnailView and playIcon. The thumbnail is added first, so the icon added after it
    // draws on top.
    container.addView(thumbnailView, new RelativeLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT));
    RelativeLayout.LayoutParams playIconParams =
        new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    // CENTER_IN_PARENT takes effect only when the container lays out its children as a
    // RelativeLayout, which is why RelativeLayout parameters are built here.
    playIconParams.addRule(RelativeLayout.CENTER_IN_PARENT);
    container.addView(playIcon, playIconParams);
    container.setVisibility(View.VISIBLE);

  }

}
