// Stand-in for the YouTube Android Player API (not available here): the player, under the name
// the app's code calls.
package com.google.android.youtube.player;

public interface e_2 {
  /** Cues the video with the given id. */
  void a(String videoId);

  /** Shows or hides the player's fullscreen control. */
  void a(boolean show);
}
