// Stand-in for the YouTube Android Player API (not available here): builds the intent that plays
// a video, here aimed at the stand-in player activity.
package com.google.android.youtube.player;

import android.app.Activity;
import android.content.Intent;

public final class d_2 {
  private d_2() {}

  /**
   * Takes no developer key, unlike the library.
   */
  public static Intent a(Activity activity, String videoId) {
    return new Intent(activity, StandalonePlayerActivity.class)
        .putExtra(StandalonePlayerActivity.EXTRA_VIDEO_ID, videoId);
  }
}
