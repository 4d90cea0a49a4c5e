/*
 * Listener handed to the YouTube player library for one gallery page and one stored video id.
 */
package com.google.android.apps.scout;

import android.view.View;
import android.widget.Toast;

final class YouTubePlayerListener
    implements com.google.android.youtube.player.f_2 {
  
  final MediaGalleryPageFragment fragment;
  
  final String videoId;
  
  YouTubePlayerListener(final MediaGalleryPageFragment fragment, final String videoId) {
    this.fragment = fragment;
    this.videoId = videoId;
  }

  /**
   * Failure callback: logs the error's text and shows a short toast through the fragment's
   * activity.
   */
  @Override
  public void a(final com.google.android.youtube.player.g_2 provider,
      final com.google.android.youtube.player.c_2 error) {
    DebugLog.warn("YouTube error: " + error.toString());
    Toast.makeText(fragment.getActivity(), "Cannot play video. Try again.", Toast.LENGTH_SHORT).show();
  }

  @Override
  public void a(com.google.android.youtube.player.g_2 provider,
      com.google.android.youtube.player.e_2 player, boolean wasRestored) {
    // Success callback: passes the stored video id to the player and hides the fragment's photo
    // view, then calls the player again with false.
    player.a(videoId);
    fragment.photoView.setVisibility(View.GONE);
    player.a(false);
  }
}
