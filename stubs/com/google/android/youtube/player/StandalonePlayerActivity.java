// Stand-in for the YouTube app's player (not available here): a plain activity that hosts the
// stand-in player fragment with the requested video cued.
package com.google.android.youtube.player;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.FrameLayout;

public class StandalonePlayerActivity extends FragmentActivity {
  public static final String EXTRA_VIDEO_ID = "video_id";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    FrameLayout frame = new FrameLayout(this);
    frame.setId(android.view.View.generateViewId());
    setContentView(frame);
    if (savedInstanceState == null) {
      final String videoId = getIntent().getStringExtra(EXTRA_VIDEO_ID);
      YouTubePlayerSupportFragment player = YouTubePlayerSupportFragment.newInstance();
      getSupportFragmentManager().beginTransaction().add(frame.getId(), player).commit();
      player.initialize("", new f_2() {
        @Override
        public void a(g_2 provider, c_2 error) {}

        @Override
        public void a(g_2 provider, e_2 p, boolean wasRestored) {
          p.a(videoId);
        }
      });
    }
  }
}
