// Stand-in for the YouTube Android Player API (not available here): a thumbnail view that shows a
// plain dark frame labelled with the video id instead of the video's picture.
package com.google.android.youtube.player;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

public class YouTubeThumbnailView extends ImageView implements n_2 {
  private String videoId;

  public YouTubeThumbnailView(Context context) {
    super(context);
  }

  /** Calls the listener back on the main thread with this view as its loader. */
  public void initialize(String developerKey, final q_2 listener) {
    // The key is ignored and the error callback is never made, whereas the library can report
    // failure.
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override
      public void run() {
        listener.a(YouTubeThumbnailView.this, YouTubeThumbnailView.this);
      }
    });
  }

  @Override
  public void a(String videoId) {
    this.videoId = videoId;
    setContentDescription("YouTube " + videoId);
    setImageDrawable(new ColorDrawable(Color.DKGRAY));
  }

  public String getVideoId() {
    return videoId;
  }
}
