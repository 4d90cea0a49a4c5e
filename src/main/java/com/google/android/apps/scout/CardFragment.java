/*
 * Shows one card: a notification parsed from the fragment's JSON arguments, together with its
 * feed, in a scrolling layout with a media pager, a body web view, an optional audio web view and
 * an optional translate bar. onAttach must run first, because it sets activity, providerUtils and
 * knobsStore, which onCreateView and loadNotificationArgs use before bindNotification fills the
 * views. Save, favorite, share, media-open and read actions change fields on the notification,
 * then persist it asynchronously through refreshNotification. An Interaction, opened by
 * startInteraction and saved and cleared by finalizeInteraction, gathers events and the
 * stopwatch's time on card. While scroll tracking is on, scrolling tints the action bar and
 * collapses the save button.
 */
package com.google.android.apps.scout;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.method.LinkMovementMethod;
import android.view.Display;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import analytics.EventParams;
import analytics.MediaType;

import com.bumptech.glide.Glide;
import com.google.android.apps.scout.content.Feed;
import com.google.android.apps.scout.content.Interaction;
import com.google.android.apps.scout.content.Notification;
import com.google.android.apps.scout.content.Notification.Media;
import com.google.android.apps.scout.content.ProviderUtils;
import com.google.android.apps.scout.services.TaskService;
import com.google.android.apps.scout.util.AppUtils;
import com.google.android.apps.scout.util.ScoutPreferences;
import com.google.android.apps.scout.util.ThumbnailCache;
import com.google.android.apps.scout.util.UrlUtil;
import com.google.common.base.Stopwatch;
import com.nianticproject.scout.R;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The topic card.
 */
public class CardFragment extends Fragment implements View.OnClickListener, View.OnTouchListener, ScrollChangeListener {

  protected RelativeLayout root;
  protected TextView titleView;
  protected TextView categoryView;
  protected View colorOverlay;
  protected InfoPanel infoPanel;
  protected ExtendedScrollView scrollView;
  protected ViewPager galleryPager;
  protected BulletsView bulletsView;
  /**
   * Index of the gallery page in use. openMedia and updateGallery read it, showControls resets it
   * to 0, and onCreateView restores it from saved state.
   */
  protected int galleryPosition;
  protected RelativeLayout contentLayout;
  protected RelativeLayout bottomLayout;
  protected WebView audioWebView;
  protected WebView bodyWebView;
  protected TextView descriptionView;
  protected ImageView headerImage;
  protected ImageView previewImage;
  protected ImageButton saveButton;
  protected View favoriteButton;
  protected View favoriteIcon;
  protected TextView favoriteLabel;
  protected TextView ratingView;
  protected TranslateBar translateBar;
  protected Handler handler = new Handler();
  protected String notificationId;
  protected Notification notification;
  protected Feed category;
  protected Display display;
  /**
   * Created fully transparent in onCreateView. updateBackground recolors it, or replaces it on
   * older platforms, so updateBackground must not run before onCreateView.
   */
  private ColorDrawable backgroundDrawable;
  /**
   * Set in onAttach. Many methods check it for null before they build intents, dialogs or
   * resources.
   */
  FragmentActivity activity;
  /**
   * Null between finalizeInteraction and the next startInteraction. trackEvent and setFavorite
   * only log an error while it is null.
   */
  private Interaction interaction;
  private ProviderUtils providerUtils;
  private KnobsStore knobsStore;
  private Animation showAnimation;
  private Animation hideAnimation;
  /**
   * Stays true until onCreateView has wired every view, and becomes true again in onDestroyView
   * and onDetach. showControls, showAlertMode and showNormalMode skip all view work while it is
   * true.
   */
  private boolean viewDestroyed = true;
  /**
   * Holds only the images and videos that updateGallery keeps, so a gallery index counts those
   * items and not the notification's full media array.
   */
  MediaGalleryAdapter mediaAdapter;
  // One gallery id per fragment, so the gallery's pages find their pager in a recreated view.
  private final int galleryId = AppUtils.generateViewId();
  private boolean trackerStarted = false;
  /**
   * Built once per view creation in loadNotificationArgs and loaded into bodyWebView by
   * bindNotification.
   */
  private String cardHtml;
  /**
   * startInteraction resets this, so each interaction logs "Read" once. markedAsRead is never
   * reset, so the read time is stored at most once per fragment instance.
   */
  private boolean readLogged;
  private boolean markedAsRead = false;
  protected boolean audioStopped = false;
  /**
   * Turned on by showControls and off by pauseTracking. It gates both onScrollChanged and onTouch.
   */
  private boolean scrollTrackingEnabled = false;
  /**
   * Pixel scroll offset at which the save button collapses. It is set from 125 dp in onCreateView,
   * for example 250 px at density 2.
   */
  private int collapseThreshold;
  /**
   * Measures time on card. startInteraction starts it; onPause, pauseTracking and a hidden hint
   * stop it; finalizeInteraction reads it and then resets it.
   */
  private Stopwatch stopwatch = Stopwatch.createUnstarted();
  private GestureDetector gestureDetector;
  /**
   * Remembered so that a scroll view created later still gets the value, because onCreateView
   * applies it.
   */
  private boolean scrollEnabled = true;
  int savedState = 0;
  
  /**
   * Builds the body HTML in a fixed order: stylesheet link, then the description with its
   * published footer stripped, then the attribution paragraph, then the published date. The
   * description and attribution are inserted as markup, not escaped. A null description skips its
   * div, but an empty one still produces an empty div.
   */
  public static String buildHtml(Context context, Feed category, Notification notification) {
    StringBuilder buf = new StringBuilder();

    buf.append("<link href=\"file:///android_asset/description.css\" rel=\"stylesheet\" "
        + "type=\"text/css\" />");
    buf.append("<body>");
    if (notification.getDescription() != null) {
      buf.append("<div>");
      String contents = UrlUtil.stripPublishedFooter(notification.getDescription());
      buf.append(contents);
      buf.append("</div>");
    }

    if (!TextUtils.isEmpty(notification.getAttribution())) {
      buf.append("<p>");
      buf.append(notification.getAttribution());
      buf.append("</p>");
    }

    if (notification.getPublished() != null) {
      // The published value is formatted with an abbreviated month and the year, then placed into
      // the published_date_format resource string.
      String date = DateUtils.formatDateTime(context, notification.getPublished(),
          DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_YEAR);
      buf.append("<p class=\"publishedDate\">");
      buf.append(String.format(context.getResources().getString(
          R.string.published_date_format), date));
      buf.append("</p>");
    }

    buf.append("</body>");
    return buf.toString();
  }
  
  /**
   * On Honeycomb and later the existing drawable is recolored in place; on older platforms a new
   * one is built. The alpha is then reapplied and the drawable set on the action bar again, so
   * both paths end up shown. The status bar, from Lollipop on, gets the color without the alpha.
   */
  private void updateBackground(int color, int alpha) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      backgroundDrawable.setColor(color);
    } else {
      backgroundDrawable = new ColorDrawable(color);
    }
    backgroundDrawable.setAlpha(alpha);
    getActionBar().setBackgroundDrawable(backgroundDrawable);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && activity != null && activity.getWindow() != null) {
      activity.getWindow().setStatusBarColor(color);
    }
  }
  
  /**
   * Offers two location actions in a list dialog. LocationDialogListener receives this fragment
   * and the location and handles whichever item is picked.
   */
  private void showLocationOptions(Location location) {
    CharSequence[] items = new CharSequence[] {
        getString(R.string.location_action_primary),
        getString(R.string.location_action_secondary)};

    new AlertDialog.Builder(activity)
        .setTitle(R.string.location_dialog_title)
        .setItems(items, new LocationDialogListener(this, location))
        .show();
  }
  
  /**
   * Saves the current notification off the main thread. The flags reach FragmentUpdateTask in the
   * order (updateUi, reload), which is the reverse of this method's parameter order.
   */
  void refreshNotification(boolean reload, boolean updateUi) {
    providerUtils.saveNotificationAsync(notification,
        new FragmentUpdateTask(this, updateUi, reload));
  }
  
  /**
   * Saved is stored as a timestamp, with 0 meaning not saved; bindNotification and onClick both
   * test getSaved() > 0. After the UI and the log are updated, the notification is saved with
   * reload on, and the options menu is rebuilt.
   */
  private void setSaved(boolean saved) {
    // Update UI.
    notification.setSaved(saved ? System.currentTimeMillis() : 0);
    saveButton.setSelected(saved);
    if (saved) {
      logCardAction("Saved", true);
      saveButton.startAnimation(AnimationUtils.
          loadAnimation(activity, R.anim.pulse));
      infoPanel.showMessage(getString(R.string.card_saved_message));
    } else {
      logCardAction("Unsaved", true);
      infoPanel.showMessage(getString(R.string.card_unsaved_message));
    }

    // Refresh.
    refreshNotification(true, true);

    // Invalidate menu options.
    getActivity().supportInvalidateOptionsMenu();
  }
  
  /**
   * Sets the star rating from the flag, records actualRating as 5 or 0 on the open interaction,
   * logs the action, and saves without reload so the title is not rebound. Unfavoriting hides the
   * info panel instead of showing a message.
   */
  private void setFavorite(boolean favorite) {
    // Update UI
    notification.setStarRatingFromBoolean(favorite);
    updateFavoriteView(favorite);
    
    if (favorite) {
      infoPanel.showMessage(getString(R.string.card_favorited_message));
    } else {
      infoPanel.hide();
    }
    
    // Log interaction
    if (interaction != null) {
      interaction.putLabel("actualRating", favorite ? 5 : 0);
    } else {
     DebugLog.errorWithTag("cardfrg", "trackCardInteractionEvent: interaction is null!");
    }
    
    if (favorite) {
      logCardAction("Favorited", true);
    } else {
      logCardAction("Unfavorited", true);
    }
    
    // Refresh (but not title)
    refreshNotification(false, true);
  }
  
  /**
   * The selected state comes from the notification's rating, while the flag drives the label style
   * and the pulse. bindNotification passes hasHighStarRating(), so the two agree there.
   */
  private void updateFavoriteView(boolean favorite) {
    favoriteButton.setSelected(notification.hasHighStarRating());
    if (favorite) {
      favoriteIcon.startAnimation(AnimationUtils.loadAnimation(
          activity, R.anim.pulse));
      favoriteLabel.setTypeface(ScoutApplication.from(activity).getMediumTypeface(activity), 
          Typeface.BOLD);
      favoriteLabel.setTextColor(getResources().getColor(R.color.favorite_selected_text));
    } else {
      favoriteLabel.setTypeface(ScoutApplication.from(activity).getMediumTypeface(activity), 
          Typeface.NORMAL);
      favoriteLabel.setTextColor(getResources().getColor(R.color.favorite_text));
      favoriteIcon.clearAnimation();
    }
  }
  
  /**
   * Parses the "notification" argument into a Notification and looks up its feed by key in
   * providerUtils.getFeeds(). category stays null when the feed key is empty or unknown. Bad JSON
   * or a missing argument leaves notification null, so onCreateView skips binding. It needs
   * activity and providerUtils, both set in onAttach.
   */
  private void loadNotificationArgs() {
    if (getArguments() != null) {
      try {
        // get notification
        String notificationString = getArguments().getString("notification");
        if (notificationString != null) {
          this.notification = new Notification(new JSONObject(notificationString));
          if (!TextUtils.isEmpty(notification.getFeed())) {
            this.category = (Feed) providerUtils.getFeeds().get(notification.getFeed());
          }
          cardHtml = buildHtml(activity, category, notification);
          DebugLog.debugWithTag("cardfrg",
              "Showing card " + notification.getId());
        } else {
          DebugLog.warnWithTag("cardfrg", "No card specified.");
        }
      } catch (JSONException e) {
        DebugLog.warnWithTagAndThrowable("cardfrg", "Cannot display card.", e);
      }
    } else {
      DebugLog.warnWithTag("cardfrg", "No arguments!");
    }
  }
  
  /**
   * The view is created once per fragment view and then reused. It sits below bottom_layout with
   * 15 dp side margins.
   */
  private void ensureAudioView() {
    // onDestroyView nulls this field, so a new view gets its own web view.
    if (audioWebView == null) {
      audioWebView = new WebViewWrapper(activity);
      audioWebView.setId(R.id.audio_view);
      audioWebView.setBackgroundColor(getResources().getColor(R.color.card_background));
      RelativeLayout.LayoutParams params =
          new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
      params.addRule(RelativeLayout.BELOW, R.id.bottom_layout);
      params.leftMargin = AppUtils.dpToPx(activity, 15);
      params.rightMargin = AppUtils.dpToPx(activity, 15);
      audioWebView.setFocusable(false);
      audioWebView.setFocusableInTouchMode(false);
      audioWebView.setHorizontalScrollBarEnabled(false);
      audioWebView.setVerticalScrollBarEnabled(false);
      contentLayout.addView(audioWebView, params);
    }
  }
  
  /**
   * The bar is added to root rather than contentLayout, pinned to the bottom of root, and is built
   * only once per view. TranslationResultHandler receives its results.
   */
  private void ensureTranslateBar() {
    if (translateBar == null) {
      translateBar = new TranslateBar(activity, notification, category);
      translateBar.setId(R.id.translate_bar);
      translateBar.setBackgroundColor(getResources().getColor(R.color.translate_bar_background));
      translateBar.setListener(new TranslationResultHandler(this));
      RelativeLayout.LayoutParams params =
          new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
      // For a boolean rule such as ALIGN_PARENT_BOTTOM, any non-zero value turns the rule on.
      params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
      root.addView(translateBar, params);
    }
  }
  
  /**
   * Throws ClassCastException unless the host activity is an ActionBarActivity.
   */
  private ActionBar getActionBar() {
    return ((ActionBarActivity) getActivity()).getSupportActionBar();
  }
  
  /**
   * Broadcasts the card's id and its full JSON under the marker-changed action. If the
   * notification cannot be serialized, nothing is sent.
   */
  final void sendMarkerChangedBroadcast() {
    try {
      Intent intent = new Intent();
      intent.setAction("com.google.android.apps.scout.MARKER_CHANGED");
      intent.putExtra("notificationId", notification.getId());
      intent.putExtra("notification", notification.toJson().toString());
      activity.sendBroadcast(intent);
    } catch (JSONException e) {}
  }
  
  /**
   * galleryPosition must be a valid index into the gallery's pages, which hold only the card's
   * images and videos. An image opens the full-screen gallery on the same pages, at that one; a
   * video opens the player. The viewed time and the log entry are recorded either way.
   */
  final void openMedia() {
    Media photo = mediaAdapter.getMedia().get(galleryPosition);
    if (MediaType.IMAGE.equals(photo.getType())) {
      Intent intent = new Intent(activity, ImageGalleryActivity.class);
      intent.putParcelableArrayListExtra("PHOTOS", mediaAdapter.getMedia());
      intent.putExtra("POSITION", galleryPosition);
      // OR-ing 0xff000000 makes the feed color opaque, for example 0x3366aa becomes 0xff3366aa.
      intent.putExtra("CATEGORY_COLOR", 0xff000000 | category.getColor());
      intent.putExtra("CATEGORY_ID", category.getCategory());
      startActivity(intent);
    } else if (MediaType.VIDEO.equals(photo.getType())) {
      // The video id is extracted from the media URL with UrlUtil before the player intent is
      // built.
      startActivity(com.google.android.youtube.player.d_2.a(getActivity(),
          UrlUtil.getYoutubeId(photo.getUrl())));
    }
    // The viewed time is persisted without a UI refresh or reload.
    notification.setImageViewed(System.currentTimeMillis());
    refreshNotification(false, false);
    logCardAction("Open Photo Viewer", true);
  }
  
  /**
   * Uses the child fragment manager, so the dialog belongs to this fragment. The dialog receives
   * only notificationId.
   */
  private void showReportDialog() {
    FragmentManager fm = getChildFragmentManager();
    ReportDialog reportDialog = ReportDialog.newInstance(notificationId);
    reportDialog.show(fm, "report_dialog");
  }

  private void showShareDialog() {
    FragmentManager fm = getChildFragmentManager();
    ShareDialog sharedDialog = ShareDialog.newInstance(notificationId);
    sharedDialog.show(fm, "share_dialog");
  }
  
  /**
   * When the card has no media but a feed is known, one image is synthesized from the feed icon
   * URL with its size suffix stripped and stored back on the notification. Then the adapter is
   * refilled, the pager is restored to galleryPosition, and the bullets get one dot per kept item.
   */
  private void updateGallery() {
    Media[] media = notification.getMedia();
    if (category != null && (media == null || media.length == 0)) {
      // Create media from icon; update notification
      media = new Media[] { new Media() };
      media[0].setType(MediaType.IMAGE);
      media[0].setUrl(UrlUtil.stripSizeSuffix(category.getIconUrl()));
      notification.setMedia(media);
    }
    
    if (media != null) {
      int imageCount = 0;
      mediaAdapter.clearMedia();
      for (Media m : media) {
        // Because && binds tighter than ||, images are always kept, videos only on Honeycomb or
        // later, and audio never. For example, [image, audio, video] on API 10 gives one page and
        // one dot.
        if (m.getType() == MediaType.IMAGE || m.getType() == MediaType.VIDEO
            && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
          imageCount++;
          mediaAdapter.addMedia(m);
        }
      }
      mediaAdapter.notifyDataSetChanged();
      // This must follow notifyDataSetChanged, otherwise the pager may still hold the old page
      // count when the saved position is set.
      galleryPager.setCurrentItem(galleryPosition);
      bulletsView.setDotCount(imageCount);
      bulletsView.setSelectedDot(galleryPosition);
    }
  }

  /**
   * Asks TaskService to run a sync by starting it with the "sync" extra.
   */
  final void sendSync() {
    DebugLog.debugWithTag("cardfrg", "Sending sync.");
    Intent intent = new Intent(activity, TaskService.class);
    intent.putExtra("sync", true);
    activity.startService(intent);
  }
  
  /**
   * Fills every view from the notification and category. updateGallery runs before the HTML load,
   * and the "Display" log goes to the tracker only, not to the interaction.
   */
  private void bindNotification() {
    saveButton.setSelected(notification.getSaved() > 0);
    updateFavoriteView(notification.hasHighStarRating());
    titleView.setText(notification.getTitle() != null ? notification.getTitle() : "");
    // The count appears only when it reaches the minNumStarRatings knob, or on a debuggable build.
    // For example, with a minimum of 10, a count of 7 is hidden unless the build is debuggable,
    // and 12 shows as "(12)".
    if (notification.getNumStarRatings() != null &&
        (notification.getNumStarRatings().intValue() >=
            knobsStore.getIntProperty("minNumStarRatings") ||
            AppUtils.isDebuggableBuild(activity))) {
      ratingView.setText(String.format("(%d)", notification.getNumStarRatings()));
    }
    
    updateGallery();
    bindCategory();
    updateAudio();
    loadPreviewImage();
    ThumbnailCache.loadHtml(bodyWebView, cardHtml);
    updateTranslateBar();
    bindDescription();
    logCardAction("Display", false);
  }

  /**
   * Only when the feed has an attribution: it is rendered as HTML with clickable links, and the
   * feed icon is loaded into the header image through Glide.
   */
  private void bindDescription() {
    if (category != null && !TextUtils.isEmpty(category.getAttribution())) {
      descriptionView.setText(Html.fromHtml(category.getAttribution()));
      descriptionView.setMovementMethod(LinkMovementMethod.getInstance());
      Glide.with(activity).load(category.getIconUrl()).into(headerImage);
    }
  }
  
  /**
   * The first loop only checks whether any audio item exists. The second loop emits one full-width
   * audio element per audio item, with its URL HTML-escaped. onResume calls this again to rebuild
   * the controls after stopAudio has blanked the view.
   */
  private void updateAudio() {
    if (notification != null) {
      String audioUrl = null;
      if (notification.getMedia() != null) {
        for (Media m : notification.getMedia()) {
          if (m.getType() == MediaType.AUDIO) {
            audioUrl = m.getUrl();
            break;
          }
        }
      }
      if (audioUrl != null) {
        StringBuilder buf = new StringBuilder();
        if (notification.getMedia() != null) {
          for (Media m : notification.getMedia()) {
            if (m.getType() == MediaType.AUDIO) {
              buf.append("<audio controls=\"controls\" style=\"width:100%;\">");
              buf.append("<source src=\"");
              buf.append(TextUtils.htmlEncode(m.getUrl()));
              buf.append("\" type =\"audio/mpeg\">");
              buf.append("</audio>");
            }
          }
        }

        // The audio view is created lazily, so a card without audio never adds it.
        ensureAudioView();
        audioWebView.loadDataWithBaseURL("foo://bar", buf.toString(), "text/html", "UTF-8", null);
        audioWebView.setVisibility(View.VISIBLE);
      }
    }
  }
  
  /**
   * The overlay gets the feed color with alpha 0xcc, for example 0x3366aa becomes 0xcc3366aa.
   */
  private void bindCategory() {
    if (category != null && getActivity() != null) {
      categoryView.setText(category.getName());
      colorOverlay.setBackgroundColor(0xcc000000 | category.getColor());
    }    
  }
  
  /**
   * Returns the shared tracker each time. On the first call from a MainActivity host, it also
   * hands the tracker the launch mode name, when there is one, and notificationId. Under any other
   * host trackerStarted stays false, so the check repeats on every call.
   */
  private com.google.analytics.tracking.android.bl getTracker() {
    com.google.analytics.tracking.android.bl tracker = com.google.analytics.tracking.android.n_2.b();
  
    // Custom dimensions are set only once per fragment.
    if (!trackerStarted && getActivity() != null && getActivity() instanceof MainActivity) {
      OpenSource source = ((MainActivity) getActivity()).getLaunchMode();
      if (source != null) {
        tracker.a(3, source.name());
      }
      tracker.a(2, notificationId);
      trackerStarted = true;
    }
  
    return tracker;
  }
  
  /**
   * Compares the card's source language code with the device's. For example, source "fr" on an
   * "en" device adds the bar, while equal codes add nothing. A bar that was already added is never
   * removed here.
   */
  private void updateTranslateBar() {
    Locale locale = Locale.getDefault();
    if (!TranslateBar.getSourceLanguage(notification, category).equals(locale.getLanguage())) {
      ensureTranslateBar();
    }
  }
  
  public String getNotificationId() {
    return notificationId;
  }
    
  /**
   * Does nothing while an interaction is open, so repeated calls keep the first view mode and
   * speed. Without an activity it returns before starting the stopwatch. Each new interaction gets
   * a random UUID, its open time, and labels for the view mode, the knobs label, the client
   * parameters and the notification mode.
   */
  public void startInteraction(String requestSource, Float speed) {
    if (interaction == null) {
      if (activity == null) {
        DebugLog.warnWithTag("cardfrg",
            "Cannot initialize card interaction. Missing context.");
        return;
      }

      DebugLog.debugWithTag("cardfrg", "Initializing card interaction.");

      if (!stopwatch.isRunning()) {
        stopwatch.start();
      }
      readLogged = false;
      interaction = new Interaction();
      interaction.setInteractionId(java.util.UUID.randomUUID().toString());
      interaction.setOpenedTime(System.currentTimeMillis());
      interaction.putLabel("viewMode", requestSource);
      interaction.putLabel("knobs", knobsStore.getKnobs().optString("label"));
      interaction.putLabel("client", AppUtils.getAnalyticsParams(activity));
      interaction.putLabel("mode",
          ScoutPreferences.getNotificationMode(activity).name());
      if (speed != null) {
        interaction.putLabel("speed", String.valueOf(speed));
      }
    }
  }
  
  /**
   * Each event is stamped with the current time and carries a copy of the given labels; null
   * labels add none. When no interaction is open, the event is dropped and only an error is
   * logged.
   */
  public void trackEvent(String event, Map<String, Object> labels) {
    EventParams eventMap = new EventParams(event, System.currentTimeMillis());
    if (labels != null) {
      for (Map.Entry<String, Object> label : labels.entrySet()) {
        eventMap.put(label.getKey(), label.getValue());
      }
    }
    
    if (interaction != null) {
      interaction.addEvent(eventMap);
      if (AppUtils.isDebuggableBuild(getActivity())) {
        String cardId = interaction.getContentId();
        DebugLog.debugWithTag("cardfrg", "Adding event for card " + cardId
            + ": " + event);
      }
    } else {
     DebugLog.errorWithTag("cardfrg", "trackCardInteractionEvent: interaction is null!");
    }
  }
  
  /**
   * The action is always sent to the tracker, with the feed id as label ("" when there is no feed)
   * and a value of 1. Only a true logEvent also records it on the interaction.
   */
  public void logCardAction(String action, boolean logEvent) {
    String category_ = (category != null) ? category.getFeedId() : "";
    getTracker().a(
        "Card", 
            action, category_, Long.valueOf(1));
    if (logEvent) {
      trackEvent(action, null);
    }
  }
  
  /**
   * Marks the card as active: scroll tracking starts, the save button shows, and the gallery and
   * scroll position return to the start. With force set, the button animates in and is enabled at
   * once, instead of waiting for a scroll to cross the threshold.
   */
  public void showControls(boolean force) {
    if (!viewDestroyed) {
      scrollTrackingEnabled = true;
      saveButton.setVisibility(View.VISIBLE);
      if (force) {
        // Reveal save UI immediately
        saveButton.clearAnimation();
        saveButton.startAnimation(showAnimation);
        saveButton.setEnabled(true);
      }
      galleryPosition = 0;
      galleryPager.setCurrentItem(0, false);
      scrollView.scrollTo(0, 0);
    }
  }
  
  /**
   * The two guards are separate: "Read" is logged once per interaction, while the read time is
   * stored and saved once per fragment.
   */
  public void markAsRead() {
    if (!readLogged) {
      logCardAction("Read", true);
      readLogged = true;
    }
    if (notification != null && !markedAsRead) {
      DebugLog.debugWithTag("cardfrg","Marked as read: " + notification.getTitle());
      notification.setRead(System.currentTimeMillis());
      markedAsRead = true;
      refreshNotification(false, false);
    }
  }
  
  /**
   * Can be called before the view exists; onCreateView applies the stored value.
   */
  public void setScrollEnabled(boolean value) {
    scrollEnabled = value;
    if (scrollView != null) {
      scrollView.setScrollEnabled(scrollEnabled);
    }
  }

  /**
   * Stopping the stopwatch keeps its elapsed time for finalizeInteraction; only reset clears it.
   */
  public void pauseTracking() {
    scrollTrackingEnabled = false;
    if (stopwatch.isRunning()) {
      stopwatch.stop();
    }
  }
    
  @Override
  public void onScrollChanged() {
    if (scrollTrackingEnabled && scrollView != null) {
      int scrollY = Math.max(0, scrollView.getScrollY());

      if (category != null) {
        // The action bar alpha follows the scroll offset up to fully opaque. For example, scrollY
        // 100 gives alpha 100, and 400 gives 255.
        updateBackground(category.getColor() | 0xff000000, Math.min(255, scrollY));
      }

      if (saveButton != null) {
        // The button animates only when the offset crosses collapseThreshold. With a 250 px
        // threshold, going from 240 to 260 plays the hide animation and disables the button; going
        // back plays the show animation.
        boolean enabling = scrollY < collapseThreshold;
        boolean current = saveButton.isEnabled();
        if (current != enabling) {
          saveButton.clearAnimation();
          saveButton.startAnimation(current ? hideAnimation : showAnimation);
          saveButton.setEnabled(enabling);
        }
      }

      // Scrolling always hides any info messages
      infoPanel.hide();
    }
  }

  @Override
  public void onScrolledToTop() {

  }

  @Override
  public void onScrolledToBottom() {}
  
  /**
   * Loading a blank page replaces the audio markup, which stops playback. audioStopped tells
   * onResume to rebuild it.
   */
  public void stopAudio() {
    DebugLog.debugWithTag("cardfrg", "Force stopping audio");
    if (audioWebView != null) {
      // Make audio stop
      audioWebView.loadUrl("about:blank");
      audioStopped = true;
    }
  }
  
  /**
   * This clears the interaction and its stopwatch after saving it, so the next startInteraction
   * opens a new one. It needs both an interaction and a notification, otherwise it only logs.
   */
  public void finalizeInteraction() {
    if (interaction == null) {
      DebugLog.warnWithTag("cardfrg",
          "Interaction is null!" + notificationId);
    } else if (notification == null) {
      DebugLog.errorWithTag("cardfrg",
          "Can't finalize CardInteraction because notification is null.");
    } else {
      // Save current state of interaction
      if (stopwatch.isRunning()) {
        stopwatch.stop();
      }

      String title = notification.getTitle();
      // The same elapsed value is read twice; the stopwatch is already stopped, so both reads
      // match.
      long elapsed = stopwatch.elapsed(TimeUnit.MILLISECONDS);
      DebugLog.debugWithTag("cardfrg", "Finalizing card interaction for " + title
          + " (viewed " + elapsed + " ms).");
      interaction.setTimeOnCard(stopwatch.elapsed(TimeUnit.MILLISECONDS));
      interaction.setContentId(notification.getId());
      interaction.putLabel("predictedRating", notification.getPredictedStarRating());
      providerUtils.saveInteraction(interaction);
      interaction = null;
      stopwatch.reset();
    }
  }

  /**
   * Returns false when ThumbnailCache has no bitmap for notificationId, and leaves the preview
   * unchanged.
   */
  public boolean loadPreviewImage() {
    // Get the cached preview bitmap for this notification and update the preview with it.
    Bitmap bitmap = ThumbnailCache.getInstance(activity).getCachedBitmap(notificationId);
    if (bitmap != null) {
      previewImage.setImageBitmap(bitmap);
      return true;
    }
    return false;
  }

  public int getPosition() {
    return savedState;
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    DebugLog.debugWithTag("cardfrg", "onActivityResult");
    // Request code 2 is handled here as a share result. The shared time is stored and logged only
    // for RESULT_OK on a non-debuggable build; every other code goes to super.
    if (requestCode == 2) {
      if (resultCode == Activity.RESULT_OK && activity != null && notification != null &&
          !AppUtils.isDebuggableBuild(activity)) {
        notification.setShared(System.currentTimeMillis());
        refreshNotification(false, true);
        logCardAction("Shared", true);
      }
    } else {
      super.onActivityResult(requestCode, resultCode, data);
    }
  }

  @Override
  public void onAttach(Activity activity) {
    DebugLog.debugWithTag("cardfrg", "onAttach");
    this.activity = (FragmentActivity) activity;
    providerUtils = ScoutApplication.from(this.activity).getProviderUtils();
    knobsStore = ScoutApplication.from(this.activity).getKnobsStore(this.activity);
    display = ((WindowManager) this.activity
        .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    super.onAttach(activity);
  }

  @Override
  public void onClick(View view) {
    if (activity != null && notification != null && category != null) {
      if (view == saveButton) {
        setSaved(notification.getSaved() > 0 ? false : true);
      } else if (view == favoriteButton) {
        setFavorite(notification.hasHighStarRating() ? false : true);
      }
    }
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // This id comes from its own argument, separate from the JSON card. It keys the thumbnail
    // cache, the dialogs and the tracker.
    notificationId = getArguments().getString("notificationId");
    setHasOptionsMenu(true);
  }
    
  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    DebugLog.debugWithTag("cardfrg", "onCreateOptionsMenu");
    inflater.inflate(R.menu.card_menu, menu);
    super.onCreateOptionsMenu(menu, inflater);
  }
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    DebugLog.debugWithTag("cardfrg", "onCreateView");
    
    View view = inflater.inflate(R.layout.card_fragment, container, false);
    
    // Transparent action bar background until the card is scrolled.
    backgroundDrawable = new ColorDrawable(0);
    backgroundDrawable.setAlpha(0);

    // Obtain views.
    infoPanel = (InfoPanel) view.findViewById(R.id.info_panel);
    root = (RelativeLayout) view.findViewById(R.id.root);
    root.setOnTouchListener(this);
    root.requestFocus();
    titleView = (TextView) view.findViewById(R.id.title);
    categoryView = (TextView) view.findViewById(R.id.category);
    colorOverlay = view.findViewById(R.id.color_overlay);
    scrollView = (ExtendedScrollView) view.findViewById(R.id.scroll_view);
    scrollView.setOnTouchListener(this);
    scrollView.setScrollListener(this);
    scrollView.setScrollEnabled(scrollEnabled);
    ratingView = (TextView) view.findViewById(R.id.rating);
    
    galleryPager = (ViewPager) view.findViewById(R.id.gallery);
    bulletsView = (BulletsView) view.findViewById(R.id.bullets);

    loadNotificationArgs();
    
    galleryPager.setId(galleryId);
    galleryPager.setTag("gallery");
    galleryPager.setOnTouchListener(this);
    // Keeps one page on each side of the current page alive.
    galleryPager.setOffscreenPageLimit(1);
    if (category != null) {
      mediaAdapter = new MediaGalleryAdapter(
          getChildFragmentManager(), false, 0xff000000 | category.getColor(), category.getCategory());
    } else {
      mediaAdapter = new MediaGalleryAdapter(
          getChildFragmentManager(), false, 0xff000000, "");
    }
    galleryPager.setAdapter(mediaAdapter);
    galleryPager.setPageMargin(AppUtils.dpToPx(activity, 10));
    galleryPager.setOnPageChangeListener(new GalleryPageChangeListener(this));
    // Restores the page stored by onSaveInstanceState; updateGallery later applies it to the
    // pager.
    galleryPosition = (savedInstanceState == null ? 0 : savedInstanceState.getInt(
        "scout:gallery_position", 0));

    contentLayout = (RelativeLayout) view.findViewById(R.id.content_layout);
    bottomLayout = (RelativeLayout) view.findViewById(R.id.bottom_layout);

    previewImage = (ImageView) view.findViewById(R.id.preview_image);

    bodyWebView = (WebView) view.findViewById(R.id.body_web_view);
    bodyWebView.setOnLongClickListener(new BodyLongClickListener(this));
    bodyWebView.setHapticFeedbackEnabled(false);
    bodyWebView.setOnTouchListener(this);
    bodyWebView.setVerticalScrollBarEnabled(false);
    bodyWebView.setHorizontalScrollBarEnabled(false);
    bodyWebView.setBackgroundColor(getResources().getColor(R.color.card_background));
    bodyWebView.getSettings().setDefaultTextEncodingName("utf-8");

    bodyWebView.setWebViewClient(new BodyWebViewClient(this));

    descriptionView = (TextView) view.findViewById(R.id.description);
    headerImage = (ImageView) view.findViewById(R.id.header_image);

    // Favorite button.
    favoriteButton = view.findViewById(R.id.favorite_button);
    favoriteButton.setOnClickListener(this);
    favoriteIcon = view.findViewById(R.id.favorite_icon);
    favoriteLabel = (TextView) view.findViewById(R.id.favorite_label);
    favoriteLabel.setTypeface(
        ScoutApplication.from(activity).getMediumTypeface(activity));
    
    // Save Button
    saveButton = (ImageButton) view.findViewById(R.id.save_button);
    saveButton.setOnClickListener(this);
    // The save button stays hidden until showControls or showNormalMode reveals it.
    saveButton.setVisibility(View.GONE);

    collapseThreshold = AppUtils.dpToPx(activity, 125);

    showAnimation = AnimationUtils.loadAnimation(activity, R.anim.save_button_show);
    hideAnimation = AnimationUtils.loadAnimation(activity, R.anim.save_button_hide);
    
    // CardTapListener only sees gallery touches, which onTouch forwards while the card is active.
    gestureDetector = new GestureDetector(activity, new CardTapListener(this));
    viewDestroyed = false;

    if (notification != null) {
      bindNotification();
    }
    return view;
  }

  @Override
  public void onDestroyView() {
    DebugLog.debugWithTag("cardfrg", "onDestroyView");
    viewDestroyed = true;
    finalizeInteraction();
    // The audio view and translate bar belong to this view; the next view gets its own.
    audioWebView = null;
    translateBar = null;
    super.onDestroyView();
  }

  @Override
  public void onDetach() {
    DebugLog.debugWithTag("cardfrg", "onDetach");
    viewDestroyed = true;
    super.onDetach();
    // The child fragment manager is cleared only after super.onDetach has run.
    AppUtils.clearChildFragmentManager(this);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    DebugLog.debugWithTag("cardfrg", "onOptionsItemSelected");
    if (notification != null && category != null) {
      if (item.getItemId() == R.id.menu_share) {
        showShareDialog();
        return true;
      } else if (item.getItemId() == R.id.menu_report) {
        showReportDialog();
        return true;
      } else if (item.getItemId() == R.id.menu_location) {
        showLocationOptions(notification.getLocation().getLocation());
        return true;
      }
    }
    return false;
  }

  @Override
  public void onPause() {
    DebugLog.debugWithTag("cardfrg", "onPause");
    stopAudio();
    if (this.stopwatch.isRunning()) {
      this.stopwatch.stop();
    }
    super.onPause();
  }

  @Override
  public void onPrepareOptionsMenu(Menu menu) {
    DebugLog.debugWithTag("cardfrg", "onPrepareOptionsMenu");
    super.onPrepareOptionsMenu(menu);
  }

  @Override
  public void onResume() {
    DebugLog.debugWithTag("cardfrg", "onResume");
    super.onResume();
    // Only a stop caused by stopAudio triggers a rebuild, so cards without an audio view are left
    // untouched.
    if (audioStopped) {
      DebugLog.debugWithTag("cardfrg", "Restoring audio controls");
      audioStopped = false;
      updateAudio();
    }
  }

  @Override
  public void onSaveInstanceState(Bundle out) {
    DebugLog.debugWithTag("cardfrg", "onSaveInstanceState");
    if (out != null && galleryPager != null) {
      out.putInt("scout:gallery_position", galleryPager.getCurrentItem());
    }
    super.onSaveInstanceState(out);
  }

  @Override
  public void onStart() {
    DebugLog.debugWithTag("cardfrg", "onStart");
    super.onStart();
    getTracker(); // Initializes the analytics tracker.
  }

  @Override
  public void onStop() {
    DebugLog.debugWithTag("cardfrg", "onStop");
    super.onStop();
  }
  
  @Override
  public boolean onTouch(View view, MotionEvent event) {
    // While the card is inactive, consume all touches.
    if (!scrollTrackingEnabled) {
      return true;
    }
    boolean result = (view == galleryPager) && gestureDetector != null && 
        gestureDetector.onTouchEvent(event);
    return result;
  }
 
  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    if (!isVisibleToUser && stopwatch.isRunning()) {
      stopwatch.stop();
    }
  }

  // Members called by the single-card alert screen (CardActivity).

  private boolean locked = false;

  /** A locked card does not scroll, and the activity keeps the user on it. */
  public void setLocked(boolean locked) {
    // Scrolling is turned off while the card is locked and back on when it is unlocked.
    this.locked = locked;
    setScrollEnabled(!locked);
  }

  public boolean isLocked() {
    return locked;
  }

  /** An alert hides the save control; the card opens with the gallery and text at the start. */
  public void showAlertMode() {
    if (!viewDestroyed) {
      saveButton.setVisibility(View.GONE);
      scrollView.scrollTo(0, 0);
    }
  }

  /** A card the user opened shows its save control. */
  public void showNormalMode() {
    if (!viewDestroyed) {
      saveButton.setVisibility(View.VISIBLE);
      saveButton.setEnabled(true);
    }
  }

  /** Back first closes an info message that is showing. */
  public boolean canGoBack() {
    // Returns false after closing a visible panel, so the caller stays on the card; it returns
    // true when no panel is visible.
    if (infoPanel != null && infoPanel.getVisibility() == View.VISIBLE) {
      infoPanel.hide();
      return false;
    }
    return true;
  }

  public Notification getCard() {
    return notification;
  }

  public Feed getFeed() {
    return category;
  }

  /** How the card was opened and the speed of the user then; the card's interaction starts. */
  public void setViewMode(String viewMode, Float speed) {
    // Because startInteraction ignores calls while an interaction is open, a second call keeps the
    // first mode and speed.
    startInteraction(viewMode, speed);
  }

  /** The card is going away: its interaction is saved. */
  public void release() {
    finalizeInteraction();
  }

  public void logEvent(String eventName, Map<String, Object> params) {
    // The event is recorded only if an interaction is open.
    trackEvent(eventName, params);
  }

  /** The user touched or heard the card: it counts as read. */
  public void onUserActivity() {
    markAsRead();
  }
}
