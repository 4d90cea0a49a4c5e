// Stand-in for the YouTube Android Player API (not available here): a player fragment that shows
// the cued video's id on a black frame instead of playing it.
package com.google.android.youtube.player;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The developer key is ignored and the failure callback is never made, whereas the library binds
 * to the YouTube service and can report failure.
 */
public class YouTubePlayerSupportFragment extends Fragment implements g_2, e_2 {
  private f_2 listener;
  private TextView screen;
  private String videoId;
  private boolean fullscreenControl = true;

  public static YouTubePlayerSupportFragment newInstance() {
    return new YouTubePlayerSupportFragment();
  }

  /** The listener gets this fragment as its player once the fragment's view exists. */
  public void initialize(String developerKey, f_2 listener) {
    this.listener = listener;
    if (screen != null) {
      listener.a(this, this, false);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
    screen = new TextView(getActivity());
    screen.setBackgroundColor(Color.BLACK);
    screen.setTextColor(Color.WHITE);
    screen.setGravity(Gravity.CENTER);
    return screen;
  }

  @Override
  public void onActivityCreated(Bundle state) {
    super.onActivityCreated(state);
    if (listener != null) {
      listener.a(this, this, false);
    }
  }

  @Override
  public void onDestroyView() {
    screen = null;
    super.onDestroyView();
  }

  @Override
  public void a(String videoId) {
    this.videoId = videoId;
    if (screen != null) {
      screen.setText("YouTube video " + videoId);
    }
  }

  @Override
  public void a(boolean show) {
    fullscreenControl = show;
  }

  public String getVideoId() {
    return videoId;
  }
}
