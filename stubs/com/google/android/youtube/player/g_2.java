// Stand-in for the YouTube Android Player API (not available here): the provider that hands out
// players, under the name the app's code calls.
package com.google.android.youtube.player;

public interface g_2 {
}
