/*
 * Shows one gallery item, an image or a YouTube video, over a background in the category color
 * with the category icon. onCreate reads the arguments set by MediaGalleryAdapter.getItem.
 * onCreateView fetches the default display and then builds either the captioned full-screen page
 * or the compact photo page. Images load through Glide into custom targets. Videos get either a
 * YouTubeThumbnailView, handled by YouTubeThumbnailListener, or an embedded player fragment in a
 * generated-id container. onDestroy clears the photo bitmap.
 */
package com.google.android.apps.scout;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import analytics.MediaType;
import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.google.android.apps.scout.content.Notification.Media;
import com.google.android.apps.scout.util.AppUtils;
import com.google.android.apps.scout.util.ThumbnailCache;
import com.google.android.apps.scout.util.UrlUtil;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;
import com.google.android.youtube.player.YouTubeThumbnailView;
import com.nianticproject.scout.R;

/**
 * Fragment that hosts one image or video of a gallery.
 */
public class MediaGalleryPageFragment extends Fragment {
  private Media media;

  ImageView thumbnailView;
  ImageView photoView;

  private int bottomMargin;
  private boolean noFade;
  private int categoryColor;
  private String categoryId;

  /**
   * Assigned in onCreateView before either create method runs, since both read its width for image
   * sizing.
   */
  private Display display;

  boolean fullscreen;

  // Cache reference to the inflated view.
  private View rootView;

  /**
   * The player fragment needs a container with a real id, so a TouchBlockingLayout is given a
   * generated id and added to the container first. The child transaction is committed
   * asynchronously, and YouTubePlayerListener receives the video id once initialization reports
   * back.
   */
  private void addVideoPlayer(ViewGroup container, String videoId) {
    // Initialize video view.
    TouchBlockingLayout layout = new TouchBlockingLayout(this, getActivity());
    int videoViewId = AppUtils.generateViewId();
    layout.setId(videoViewId);
    container.addView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT));
    container.setVisibility(View.VISIBLE);
    // Add YouTube player to the view.
    String DEVELOPER_KEY = "YOUR_YOUTUBE_API_KEY";
    YouTubePlayerSupportFragment playerFragment = YouTubePlayerSupportFragment.newInstance();
    getChildFragmentManager()
        .beginTransaction()
        .add(videoViewId, playerFragment)
        .commit();
    playerFragment.initialize(DEVELOPER_KEY, new YouTubePlayerListener(this, videoId));
  }

  /**
   * The thumbnail view and the placeholder overlay are not added here; they are handed with the
   * container to YouTubeThumbnailListener, which runs after initialization.
   */
  private void addVideoThumbnail(final ViewGroup constainer, final String videoID) {
    final String DEVELOPER_KEY = "YOUR_YOUTUBE_API_KEY";
    final YouTubeThumbnailView thumbView = new YouTubeThumbnailView(getActivity());
    thumbView.setScaleType(ImageView.ScaleType.CENTER_CROP);
    final ImageView overlay = new ImageView(getActivity());
    overlay.setImageResource(R.drawable.placeholder);
    thumbView.initialize(DEVELOPER_KEY, new YouTubeThumbnailListener(this, videoID, constainer, thumbView, overlay));
  }

  /**
   * Creates a View from a photo in the photos list.
   */
  public View createPhotoView(LayoutInflater inflater, ViewGroup container) {
    // attachToRoot is false because the pager attaches the returned view itself.
    rootView = inflater.inflate(R.layout.photo_page, container, false);
    rootView.setClickable(false);
    photoView = (ImageView) rootView.findViewById(R.id.photo);
    thumbnailView = (ImageView) rootView.findViewById(R.id.thumbnail);

    RelativeLayout photoContainer =
        (RelativeLayout) rootView.findViewById(R.id.photo_container);

    photoContainer.setBackgroundColor(categoryColor);
    Glide.with(rootView.getContext())
        .load(ThumbnailCache.getCategoryIconUri(rootView.getContext(), categoryId))
        .into(thumbnailView);

    if (media != null) {
      if (media.getType() == MediaType.VIDEO) {
        addVideoThumbnail(photoContainer, UrlUtil.getYoutubeId(media.getUrl()));
        photoContainer.setClickable(false);
        thumbnailView.setVisibility(View.GONE);
      } else {
        // The request asks for half the display width and half of 255 dp in pixels. A 1080 px wide
        // display gives width 540, and if dpToPx returns 510 the height is 255.
        int width = display.getWidth() / 2;
        int height = AppUtils.dpToPx(getActivity(), 255.0F) / 2;
        String imageUrl = UrlUtil.buildSizedImageUrl(media.getUrl(), width, height);
        DrawableRequestBuilder<String> request =
            Glide.with(getActivity()).load(imageUrl).override(width, height);
        // Only the first page (no_fade) skips the fade-in and loads at immediate priority.
        if (noFade) {
          request.dontAnimate();
          request.priority(Priority.IMMEDIATE);
        }
        // The image is delivered to GalleryImageTarget rather than straight to photoView, so that
        // target controls how it is shown.
        GalleryImageTarget galleryImageTarget = new GalleryImageTarget(this, photoView);
        request.into(galleryImageTarget);
      }
    }

    return rootView;
  }

  /**
   * Creates a View from a photo with a title in the photos list.
   */
  public View createCaptionedView(LayoutInflater inflater, ViewGroup container) {
    // The full-screen layout colors the whole root and loads the category icon the same way as the
    // photo page.
    rootView = inflater.inflate(R.layout.captioned_page, container, false);
    photoView = (ImageView) rootView.findViewById(R.id.photo);
    thumbnailView = (ImageView) rootView.findViewById(R.id.thumbnail);

    rootView.setBackgroundColor(categoryColor);
    Glide.with(container.getContext())
        .load(ThumbnailCache.getCategoryIconUri(rootView.getContext(), categoryId))
        .into(thumbnailView);

    // Add Title/Attribution text at bottom
    TextView title = (TextView) rootView.findViewById(R.id.title);

    if (media != null) {
      if (media.getType() == MediaType.IMAGE) {
        // A missing attribution leaves the layout's default title text.
        if (media.getAttribution() != null) {
          title.setText(media.getAttribution());
        }
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) title.getLayoutParams();
        // The bottom margin from the adapter lifts the title, for example 40 px when the gallery
        // shows its dots.
        params.setMargins(0, 0, 0, bottomMargin);
        title.setLayoutParams(params);
        Glide.with(getActivity())
            .load(UrlUtil.withSizeSuffix(media.getUrl(), display.getWidth() / 2))
            .fitCenter()
            .into(new GalleryImageWithTitleTarget(this, photoView, title));
      } else if (media.getType() == MediaType.VIDEO) {
        RelativeLayout videoContainer =
            (RelativeLayout) rootView.findViewById(R.id.video_container);
        // Full-screen videos embed a player instead of a thumbnail, and the category icon and
        // title are hidden.
        addVideoPlayer(videoContainer, UrlUtil.getYoutubeId(media.getUrl()));
        thumbnailView.setVisibility(View.GONE);
        title.setVisibility(View.GONE);
      }
    }

    return rootView;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Assumes the fragment was created through MediaGalleryAdapter.getItem, which sets all six
    // keys; missing primitives read as false or 0.
    media = getArguments().getParcelable("media");
    bottomMargin = getArguments().getInt("bottomMargin");
    noFade = getArguments().getBoolean("no_fade");
    fullscreen = getArguments().getBoolean("fullscreen");
    categoryColor = getArguments().getInt("category_color");
    categoryId = getArguments().getString("category_id");
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
    display = wm.getDefaultDisplay();

    // Pages from ImageGalleryActivity are always fullscreen and get the captioned layout; other
    // adapters may produce the compact photo page.
    if (fullscreen) {
      return createCaptionedView(inflater, container);
    } else {
      return createPhotoView(inflater, container);
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    if (photoView != null) {
      // Clears the image reference when the fragment is destroyed; photoView is null if
      // onCreateView never ran.
      photoView.setImageBitmap(null);
    }
  }
}
