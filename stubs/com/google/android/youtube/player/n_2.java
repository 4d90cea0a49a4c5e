// Stand-in for the YouTube Android Player API (not available here): the thumbnail loader, under
// the name the app's code calls.
package com.google.android.youtube.player;

public interface n_2 {
  /** Shows the thumbnail of the video with the given id. */
  void a(String videoId);
}
