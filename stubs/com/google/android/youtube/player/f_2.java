// Stand-in for the YouTube Android Player API (not available here): the player's initialisation
// listener, under the name the app's code calls.
package com.google.android.youtube.player;

public interface f_2 {
  void a(g_2 provider, c_2 error);

  void a(g_2 provider, e_2 player, boolean wasRestored);
}
