// Stand-in for the YouTube Android Player API (not available here): the thumbnail view's
// initialisation listener, under the name the app's code calls.
package com.google.android.youtube.player;

public interface q_2 {
  void a(YouTubeThumbnailView view, c_2 error);

  void a(YouTubeThumbnailView view, n_2 loader);
}
