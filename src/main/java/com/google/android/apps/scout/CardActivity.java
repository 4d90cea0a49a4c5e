/*
 * Shows one card full screen: opened by the user, opened from a status-bar notification, or shown
 * as an alert that may be locked behind a drag-to-unlock overlay. onCreate picks a ViewMode from
 * the intent extras, sets window flags, wires up the views inside the card fragment's layout, and
 * posts IntentRunnable. That runnable applies the mode (lock overlay, controls, 20-second
 * self-destruct timer), and handleAlert then starts the sound and schedules speech. Speech goes
 * through a TtsSpeechController built on first use, which is handed each new TextToSpeech object;
 * its onPlaying and onSilence callbacks show or hide the speaker icon and the keep-screen-on flag.
 * Small static nested classes hold a reference back to the activity, act as listeners or posted
 * runnables, and read or write its package-private fields such as viewMode, cardId, menuOpen and
 * scrollTag.
 */
package com.google.android.apps.scout;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.slidingmenu.lib.SlidingMenu;

import audio.speech.SpeechCallback;

import com.google.android.apps.scout.content.Notification;
import com.google.android.apps.scout.util.AlertHelper;
import com.google.android.apps.scout.util.AppUtils;
import com.google.android.apps.scout.util.ScoutPreferences;
import com.google.android.apps.scout.util.DisplayPrefs;
import com.google.android.apps.scout.util.StringUtil;
import com.nianticproject.scout.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;

/**
 * Single card view activity.
 */
public class CardActivity extends FragmentActivity implements SpeechCallback,
  TextToSpeech.OnInitListener, View.OnClickListener, View.OnTouchListener {


  /**
   * Log tag for every DebugLog call in the activity and its nested classes.
   */
  protected static final String TAG = "cardact";
  private SlidingMenu slidingMenu;
  protected WebView webView;
  protected Handler handler;
  protected ExtendedScrollView scrollView;
  protected RelativeLayout hintLayout;
  protected RelativeLayout rootLayout;
  protected RelativeLayout contentLayout;
  protected RelativeLayout bottomLayout;
  protected ViewPager gallery;
  protected ImageButton infoButton;
  protected ImageView shareButton;
  /**
   * Set only by setLockMode; true while the content has the 15dp bottom margin of the alert frame.
   */
  protected boolean lockMode = false;
  protected LinearLayout controlsLayout;
  protected ImageButton prevButton, nextButton;
  protected RelativeLayout lockOverlay;
  protected ImageView pulseView;
  protected ImageView leftIcon;
  protected ImageView bottomIcon;
  protected ImageView rightIcon;
  protected ImageView connector;

  /**
   * Registered for screen on and off in onCreate and unregistered in onDestroy.
   */
  private BroadcastReceiver screenReceiver = new ScreenReceiver(this);
  /**
   * Set to the current time in milliseconds each time toggleSpeech starts speech.
   */
  long lastSpeechTime = 0;
  /**
   * A single instance, so removeCallbacks in scheduleSelfDestruct and cancelSelfDestruct can find
   * the posting to cancel.
   */
  private Runnable selfDestructRunnable = new SelfDestructRunnable(this);
  protected Runnable speakTitleRunnable = new SpeakTitleRunnable(this);
  private Runnable speakAllRunnable = new SpeakAllRunnable(this);
  private View.OnKeyListener keyListener = new KeyListener(this);
  /**
   * Starts listening for call state in onCreate; releaseTts stops it with LISTEN_NONE.
   */
  private android.telephony.PhoneStateListener phoneStateListener = new PhoneListener(this);
  /**
   * Null until setLocked(true) first builds it; onTouch and PulseTouchListener check for null
   * before restarting it.
   */
  protected PulseAnimation pulseAnimation;
  protected RelativeLayout headerLayout;
  protected RelativeLayout bodyLayout;
  protected TextView titleText;
  protected TextView bodyText;
  ImageView speakerIcon;
  private Animation fadeOutAnimation;
  protected Display display;
  private GestureDetector mainGestureDetector;
  private GestureDetector galleryGestureDetector;
  /**
   * Taken from the "ID" extra; openAdjacentCard looks it up in the shown list, and sharing needs
   * it to be non-null.
   */
  String cardId;
  /**
   * Set once in onCreate, before the window flags and the fragment depend on it.
   */
  ViewMode viewMode;
  /**
   * Null unless the intent has a "speed" extra; it is passed to the fragment with the view mode.
   */
  private Float speed;
  protected FeedPreviewFragment feedPreview;
  /**
   * Holds at most one custom-sound thread; playCustomSound interrupts the old one before starting
   * another.
   */
  private Thread soundThread = null;
  boolean unlocked;
  /**
   * Written by ScreenReceiver on screen off and on.
   */
  boolean screenOff;
  /**
   * Written by PhoneListener: true for any call state other than idle.
   */
  boolean inCall;
  /**
   * Set true when InfoClickListener opens the feed preview and false when MenuClosedListener sees
   * the menu close.
   */
  boolean menuOpen;
  ViewTreeObserver.OnGlobalLayoutListener layoutListener;

  /**
   * The scroll edge last reported. It starts at "Scroll Top", so reaching the top before any other
   * scroll event is not tracked.
   */
  String scrollTag = "Scroll Top";
  protected FrameLayout secondaryMenu;
  private View.OnTouchListener imageTouchListener = new PulseTouchListener(this);

  /**
   * Cuts cleaned text into chunks that end at the first period found past character 128. For
   * example, a 300-character text with periods at 140 and 280 gives chunks of 141, 140 and 19
   * characters. A period before position 128 never causes a cut.
   */
  private List<String> splitText(String in)
  {
    List<String> out = new ArrayList<String>();
    String origText = com.google.android.apps.scout.util.StringUtil.cleanText(in);
    String text = origText;

    // split long text after the first period past 128 characters
    while (text.length() > 128) {
      // The index is relative to offset 128, so 128 is added back to get the cut point, and one
      // more to keep the period in the chunk.
      int index = text.substring(128).indexOf(".");
      if (index >= 0) {
        out.add(text.substring(0, 128 + index + 1));
        text = text.substring(128 + index + 1);
      } else {
        // With no period past position 128, the rest of the text stays whole as the last chunk,
        // whatever its length.
        break;
      }
    }
    // The remainder is always appended, so the list holds at least one element; text of 128
    // characters or fewer comes back as one chunk.
    out.add(text);
    return out;
  }

  /**
   * Created by initTts or onActivityResult and set to null by releaseTts; every new instance is
   * also handed to speechController when one exists.
   */
  TextToSpeech tts;

  TtsSpeechController speechController;

  /**
   * Removing the earlier posting first keeps only one timer pending, so a second call restarts the
   * countdown. For example, 20 seconds posts with a 20000 ms delay.
   */
  private void scheduleSelfDestruct(double seconds) {
    DebugLog.debugWithTag(TAG, "Self destruct in " + seconds + " seconds.");
    handler.removeCallbacks(selfDestructRunnable);
    handler.postDelayed(selfDestructRunnable, (long) (seconds * 1000));

    // Only a locked alert keeps the screen on while counting down; cancelSelfDestruct clears the
    // flag again.
    if (viewMode == ViewMode.ALERT_LOCKED) {
      // keep screen on during countdown
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
  }

  /**
   * Turns the view mode into lock state, controls visibility and fragment presentation. The
   * user-opened and notification modes get no timer. Both alert modes start the 20-second
   * self-destruct unless the intent carries "no_timeout"; only the extra's presence matters.
   */
  private void applyViewMode(Intent intent) {
    if ((viewMode == ViewMode.USER_MANUAL_OPEN) ||
        (viewMode == ViewMode.FROM_ANDROID_NOTIFICATION)) {
      setLockMode(false);
      setLocked(false);
      unlocked = false;
      controlsLayout.setVisibility(View.GONE);
      getCardFragment().showNormalMode();
    } else if (viewMode == ViewMode.ALERT_LOCKED) {
      setLockMode(true);
      setLocked(true);
      unlocked = false;
      controlsLayout.setVisibility(View.GONE);
      getCardFragment().showAlertMode();

      if (!intent.hasExtra("no_timeout")) {
        scheduleSelfDestruct(20);
      }
    } else if (viewMode == ViewMode.ALERT_UNLOCKED) {
      setLockMode(true);
      setLocked(false);
      unlocked = true;
      // The prev and next controls show only for an unlocked alert, which is also the only case in
      // which MainGestureListener reacts to flings.
      controlsLayout.setVisibility(View.VISIBLE);
      getCardFragment().showAlertMode();

      if (!intent.hasExtra("no_timeout")) {
        scheduleSelfDestruct(20);
      }
    }
  }

  /**
   * Gives the content a 15dp bottom margin in lock mode and none otherwise. On API 14 and later it
   * also sets the system bars to low profile in lock mode and clears them when lock mode ends.
   */
  private void setLockMode(boolean locked) {
    this.lockMode = locked;
    RelativeLayout.LayoutParams lp =
      (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
    if (locked) {
      if (viewMode == ViewMode.ALERT_LOCKED) {
        lp.setMargins(0, 0, 0, AppUtils.dpToPx(this, 15));
      } else {
        lp.setMargins(0, 0, 0, AppUtils.dpToPx(this, 15));
      }
    } else {
      lp.setMargins(0, 0, 0, 0);
    }
    contentLayout.setLayoutParams(lp);

    // setSystemUiVisibility exists only from API 14 (Ice Cream Sandwich), hence the version check.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
      // dim the system bars while in lock mode
      rootLayout.getRootView().setSystemUiVisibility(
          locked
              ? (View.SYSTEM_UI_FLAG_LOW_PROFILE)
              : 0);
    }
  }


  /**
   * @return true if we are currently supposed to speak something.
   */
  public static boolean shouldSpeak(Context context, boolean manual, boolean locked) {
    if (DisplayPrefs.isMuted(context)) {
      // Do not speak, the user has muted the phone.
      return false;
    }

    // Determine whether we should auto speak
    SpeakMode speakMode = ScoutPreferences.getSpeakMode(context);
    boolean inDriveMode = ScoutPreferences.isDriveMode(context);
    if (speakMode.equals(SpeakMode.DONT_SPEAK)) {
      return false;

    } else {
      return !inDriveMode || (inDriveMode && DisplayPrefs.isDriveSpeechAllowed(context));
    }
  }

  /**
   * Utility.
   */
  static float ratio(float v, float start, float end) {
    if (v < start) {
      return 0.0f;
    } else if (v > end) {
      return 1.0f;
    } else {
      return (v - start) / (end - start);
    }
  }

  /**
   * Passes the lock state to the fragment. Locking shows the overlay and starts a new endless
   * pulse of 2 seconds per cycle. Unlocking ends lock mode, hides the overlay, cancels the
   * self-destruct timer (which also clears keep-screen-on) and restores the system bars.
   */
  final void setLocked(boolean locked) {
    DebugLog.debugWithTag(TAG, locked ? "Locking card." : "Unlocking card.");
    getCardFragment().setLocked(locked);

    if (locked) {
      lockOverlay.setVisibility(View.VISIBLE);
      // With scale 0.2 the dot grows to at most 1.2 times its size and rises by 4dp at the middle
      // of each cycle.
      pulseAnimation = new PulseAnimation(0.2f, AppUtils.dpToPx(this, 4));
      pulseAnimation.setDuration(2000);
      pulseAnimation.setFillAfter(true);
      pulseAnimation.setInterpolator(new LinearInterpolator());
      pulseAnimation.setRepeatCount(Animation.INFINITE);
      pulseView.startAnimation(pulseAnimation);
    } else {
      setLockMode(false); 
      lockOverlay.setVisibility(View.GONE);
      cancelSelfDestruct();

      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
        // restore the system bars
        rootLayout.getRootView().setSystemUiVisibility(0);
      }
    }

  }

  /**
   * Stops speech when the controller is playing; otherwise it starts the full title-and-text
   * reading, unless the phone is muted. Does nothing when no card fragment is found.
   */
  final void toggleSpeech() {
    DebugLog.debugWithTag(TAG, "Starting/stopping speech output.");

    if (getCardFragment() == null) {
      // we aren't even displaying the card
      return;
    }

    ensureSpeechController();

    if (speechController.isPlaying()) {
      DebugLog.debugWithTag(TAG, "Audio is playing. Aborting.");
      speechController.stopSpeaking();

      // unless the card is locked, let the screen turn off again
      if (getCardFragment().isLocked() == false) {
        // A locked card keeps the screen on for its countdown, so only an unlocked card gives the
        // flag up here.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
      }
    } else {
      if (DisplayPrefs.isMuted(this)) {
        DebugLog.debugWithTag(TAG, "Phone is muted. Abandoning speech output.");
        return;
      }
      lastSpeechTime = System.currentTimeMillis();

      if (ScoutPreferences.isAudioFocusEnabled(CardActivity.this)) {
        // request audio focus
        speechController.requestFocus(true);
      }
      // Posted to the handler, so the reading runs on the main thread after the current event
      // returns.
      handler.post(speakAllRunnable);
      getCardFragment().onUserActivity();
    }
  }

  /**
   * Looks the fragment up on every call; it returns null when no fragment with that id is
   * attached, which is why most callers check for null.
   */
  final CardFragment getCardFragment() {
    FragmentManager fm = this.getSupportFragmentManager();
    return (CardFragment) fm.findFragmentById(R.id.card_fragment);
  }

  /**
   * Builds and starts the controller on the first call only, with this activity as its callbacks.
   * It receives the current tts, which may still be null; initTts, onActivityResult and onInit
   * hand over later instances.
   */
  final void ensureSpeechController() {
    // ensure speech controller exists
    if (speechController == null) {
      speechController = new TtsSpeechController(this, this,
              ScoutApplication.from(CardActivity.this).getDiskCache(), this);

      // hand the current TTS object to the speech controller
      speechController.setTts(tts);
      speechController.start();
    }
  }

  /**
   * Returns false and does nothing for the user-opened and notification modes. For an alert it
   * starts the alert (and the secondary alert if enabled), reveals an unlocked card 1.5 seconds
   * later, schedules speech 2 seconds later when shouldSpeak allows it, tracks "Alert" and returns
   * true.
   */
  final boolean handleAlert() {

    // Only alerts play sounds and speak.
    if (viewMode == ViewMode.USER_MANUAL_OPEN ||
        viewMode == ViewMode.FROM_ANDROID_NOTIFICATION) {
      return false;
    }

    AlertHelper.startAlert(CardActivity.this);

    if (ScoutPreferences.isSecondaryAlertEnabled(this)) {
      AlertHelper.startSecondaryAlert(CardActivity.this);
    }

    handler.postDelayed(new AlertStartRunnable(this), 1500);

    if (shouldSpeak(this, isDriving(), ScoutPreferences.isAudioFocusEnabled(this))) {
      ensureSpeechController();

      if (ScoutPreferences.isAudioFocusEnabled(this)) {
        // request audio focus
        speechController.requestFocus(true);
      }
      // A speak mode other than TITLE or ALL schedules no speech here.
      SpeakMode speakMode = ScoutPreferences.getSpeakMode(this);
      if (speakMode.equals(SpeakMode.TITLE)) {
        trackInteraction("Auto Speak Title", true);
        handler.postDelayed(speakTitleRunnable, 2000);
      } else if (speakMode.equals(SpeakMode.ALL)) {
        trackInteraction("Auto Speak All", true);
        handler.postDelayed(speakAllRunnable, 2000);
      }
    }
    trackInteraction("Alert", true);
    return true;
  }

  /**
   * Undoes what onCreate and initTts set up: stops the call-state listening, stops and shuts down
   * the TextToSpeech engine, and releases the controller.
   */
  private void releaseTts() {
    TelephonyManager telephonyManager =
        (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
    if (telephonyManager != null) {
      telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
    }

    if (tts != null) {
      tts.stop();
      tts.shutdown();
      tts = null;
    }

    if (speechController != null) {
      speechController.release();
    }
  }

  /**
   * Plays an alert's custom sound
   */
  private void playCustomSound() {
    if (getCardFragment() != null && getCardFragment().getCard() != null &&
        !TextUtils.isEmpty(getCardFragment().getCard().getSoundUrl())) {
      if (soundThread != null) {
        soundThread.interrupt();
        soundThread = null;
      }

      DebugLog.debugWithTag(TAG, "Playing custom sound.");
      soundThread = DisplayPrefs.createSoundThread(this, getCardFragment().getCard().getSoundUrl(), false);
      soundThread.start();
    }
  }

  /**
   * Only the presence of the "driving" extra counts, not its value.
   */
  private boolean isDriving() {
    return getIntent().hasExtra("driving");
  }

  /**
   * The engine reports readiness asynchronously through onInit, where the language is set.
   */
  private void initTts() {
    tts = new TextToSpeech(CardActivity.this, this);
    if (speechController != null) {
      speechController.setTts(tts);
    }
  }

  /**
   * Needs measured view sizes, which is why LayoutListener calls it only after pulseView has a
   * width. The separation is half the display width minus half an icon, capped at 300dp. For
   * example, a 1080 px display with a 120 px icon and 300dp = 900 px gives separation 480: the
   * left icon starts at 0, the right icon at 960 (ending at 1080), and the bottom offset is 320.
   */
  protected void layoutSideIcons() {
    int padding = AppUtils.dpToPx(this, 0);
    int maxSeparation = AppUtils.dpToPx(this, 300);
    int separation =
        Math.min(display.getWidth() / 2 - padding - leftIcon.getWidth() / 2,
            maxSeparation);
    RelativeLayout.LayoutParams lLeft = (RelativeLayout.LayoutParams) leftIcon.getLayoutParams();
    lLeft.leftMargin = display.getWidth() / 2 - leftIcon.getWidth() / 2 - separation;
    leftIcon.setLayoutParams(lLeft);

    RelativeLayout.LayoutParams lRight = (RelativeLayout.LayoutParams) rightIcon.getLayoutParams();
    lRight.leftMargin = display.getWidth() / 2 - rightIcon.getWidth() / 2 + separation;
    rightIcon.setLayoutParams(lRight);

    // Two thirds of the separation, integer division applied after the multiply; 480 gives 320.
    int bottomMargin = 2 * separation / 3;
    RelativeLayout.LayoutParams lBottom = (RelativeLayout.LayoutParams) bottomIcon.getLayoutParams();
    lBottom.topMargin = display.getHeight() - bottomIcon.getHeight()
        - (pulseView.getHeight() - AppUtils.dpToPx(this, 40)) / 2 - bottomMargin;
    bottomIcon.setLayoutParams(lBottom);

    // Centres the pulse dot horizontally and places it flush with the bottom of the display.
    RelativeLayout.LayoutParams lActive = (RelativeLayout.LayoutParams) pulseView.getLayoutParams();
    lActive.leftMargin = display.getWidth() / 2 - pulseView.getWidth() / 2;
    lActive.topMargin = display.getHeight() - pulseView.getHeight();
    pulseView.setLayoutParams(lActive);

    // The connector runs from 3dp right of the left icon's margin to 10dp short of the right
    // icon's right edge. It starts 6dp above the bottom icon's top and reaches the bottom of the
    // display.
    RelativeLayout.LayoutParams lConnector = (RelativeLayout.LayoutParams) connector.getLayoutParams();
    lConnector.leftMargin = lLeft.leftMargin + AppUtils.dpToPx(this, 3);
    lConnector.topMargin = lBottom.topMargin - AppUtils.dpToPx(this, 6);
    lConnector.width = lRight.leftMargin + rightIcon.getWidth() - lConnector.leftMargin - AppUtils.dpToPx(this, 10);
    lConnector.height = display.getHeight() - lConnector.topMargin;
    connector.setLayoutParams(lConnector);
  }

  /**
   * Reopens this activity with "ID" and "FROM_NOTIFICATION", so tapping the notification opens the
   * card in FROM_ANDROID_NOTIFICATION mode. Requires a fragment with a card, which
   * SelfDestructRunnable checks before calling.
   */
  final void showNotification() {
    Intent nIntent = new Intent(this, CardActivity.class);
    nIntent.putExtra("ID", getCardFragment().getCard().getId());
    nIntent.putExtra("FROM_NOTIFICATION", true);
    AlertHelper
        .showNotification(this, nIntent, getCardFragment().getCard(), false);
  }


  /**
   * Also clears keep-screen-on whatever the mode, so every path that stops the countdown lets the
   * screen turn off again.
   */
  final void cancelSelfDestruct() {
    DebugLog.debugWithTag(TAG, "Self destruct sequence aborted.");
    handler.removeCallbacks(selfDestructRunnable);
    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
  }


  /**
   * Stops any speech and swaps the hint for the card body. After 1 second for an unlocked alert,
   * or 0.5 seconds otherwise, ShowCardRunnable scrolls to the top and reports user activity. It
   * also cancels the alert through AlertHelper.
   */
  final void revealCard() {
    if (speechController != null) {
      speechController.stopSpeaking();
    }
    hintLayout.setVisibility(View.GONE);
    bodyLayout.setVisibility(View.VISIBLE);

    Runnable r =new ShowCardRunnable(this);

    if (viewMode == ViewMode.ALERT_UNLOCKED)
      handler.postDelayed(r, 1000);
    else handler.postDelayed(r, 500);

    AlertHelper.cancelAlert(this, false);
  }

  /**
   * Opens panel 2 of MainActivity with CLEAR_TOP; the timer is cancelled before finishing, so no
   * self-destruct runs afterwards.
   */
  final void openHistory() {
    Intent i = new Intent(this, MainActivity.class).putExtra("panel", 2);
    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    startActivity(i);
    cancelSelfDestruct();
    finish();
  }

  /**
   * Does nothing without a fragment or a feed.
   */
  public void openFeedPreview() {
    if (getCardFragment() != null && getCardFragment().getFeed() != null) {
      Intent i = new Intent(this, FeedPreviewActivity.class);
      i.putExtra("feedId", getCardFragment().getFeed().getFeedId());
      startActivity(i);
    }
  }

  /**
   * Events are dropped when no card fragment is found.
   */
  void logEvent(String eventName, Map<String, Object> params) {
    if (getCardFragment() != null) {
      getCardFragment().logEvent(eventName, params);
    }
  }

  /**
   * Sends the interaction with the card's feed ID, or an empty string when there is none, unless
   * analytics are disabled. When engage is true it also logs an event with null parameters through
   * the fragment.
   */
  void trackInteraction(String interaction, boolean engage) {
    String feedId = null;
    if ((getCardFragment() != null) && (getCardFragment().getFeed() != null)) {
      feedId = getCardFragment().getFeed().getFeedId();
    }

    if (!DisplayPrefs.isAnalyticsDisabled(this)) {
        getTracker().a("Card", interaction, feedId == null ? "" : feedId, 1L);
    }


    if (engage) {
      logEvent(interaction, (Map<String, Object>) null);
    }
  }

  /**
   * Speech callback: keeps the screen on while an unlocked card speaks and shows the speaker icon,
   * clearing any unfinished fade first.
   */
  @Override
  public void onPlaying() {
    if (getCardFragment() != null && getCardFragment().isLocked() == false) {
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    if (speakerIcon.getVisibility() != View.VISIBLE) {
      speakerIcon.clearAnimation();
      speakerIcon.setVisibility(View.VISIBLE);
      speakerIcon.setClickable(true);
      speakerIcon.bringToFront();
    }
  }

  /**
   * The icon stops taking clicks at once, but FadeListener hides it only when the fade ends;
   * keep-screen-on is cleared only when the icon was showing and the card is unlocked.
   */
  @Override
  public void onSilence() {
    // Nobody is talking? Clear the Keep Screen On flag.
    DebugLog.debugWithTag(TAG, "onSilence");

    if (speakerIcon.getVisibility() == View.VISIBLE) {
      speakerIcon.startAnimation(fadeOutAnimation);
      speakerIcon.setClickable(false);

      if (getCardFragment() != null && getCardFragment().isLocked() == false) {
        // no reason to keep screen on
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
      }
    }
  }

  /**
   * Request code 1 is handled as a TTS voice-data check: a pass creates a new engine and hands it
   * to the controller, and any other result opens the TTS data installer. Other request codes go
   * to the superclass.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    DebugLog.debugWithTag(TAG, "onActivityResult, requestCode " + requestCode + " resultCode " + resultCode);
    if (requestCode == 1) {
      DebugLog.debugWithTag(TAG, "Result code: " + resultCode);
      if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
        tts = new TextToSpeech(CardActivity.this, this);
        if (speechController != null) {
          speechController.setTts(tts);
        }
      } else {
        DebugLog.debugWithTag(TAG, "Must install TTS data first.");
        Intent installTTSIntent = new Intent();
        installTTSIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
        startActivity(installTTSIntent);
      }
    } else {
      super.onActivityResult(requestCode, resultCode, data);
    }
  }

  /**
   * The custom sound starts once the window is attached.
   */
  @Override
  public void onAttachedToWindow() {
    DebugLog.debugWithTag(TAG, "onAttachedToWindow");
    super.onAttachedToWindow();
    playCustomSound();
  }

  /**
   * Back does nothing while no fragment is found, the card is locked, or the fragment refuses.
   * Notification mode goes to the history panel. An intent flagged FLAG_FROM_BACKGROUND finishes
   * and opens MainActivity's panel 2 in a new task above home; otherwise the default back runs.
   */
  @Override
  public void onBackPressed() {
    if (getCardFragment() == null || getCardFragment().isLocked() || !getCardFragment().canGoBack()) {
      return;
    }


    if (viewMode == ViewMode.FROM_ANDROID_NOTIFICATION) {
      openHistory();
      return;
    }

    if ((getIntent().getFlags() & Intent.FLAG_FROM_BACKGROUND) > 0) {
      DebugLog.debugWithTag(TAG, "Going back to main activity.");
      finish();
      Intent i = new Intent(this, MainActivity.class);
      i.putExtra("panel", 2);
      i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      i.addFlags(Intent.FLAG_ACTIVITY_TASK_ON_HOME);
      startActivity(i);
    } else {
      super.onBackPressed();
    }
  }

  /**
   * Only the speaker icon acts here, and only by stopping speech that is playing; the left and
   * right icons also send clicks here but match neither branch.
   */
  @Override
  public void onClick(View v) {
    if (getCardFragment() == null || getCardFragment().getCard() == null) {
      // card isn't even ready
      return;
    }

    if (v == speakerIcon && getCardFragment().getCard().getDescription() != null) {
      if (speechController != null && speechController.isPlaying()) {
        toggleSpeech();
      }
    }
  }

  /**
   * The order matters: viewMode must be known before the window flags, requestWindowFeature must
   * come before setContentView, and the fragment and its views exist only after setContentView has
   * inflated the layout.
   */
  @Override
  public void onCreate(Bundle bundle) {
    super.onCreate(bundle);

    com.google.analytics.tracking.android.n_2.a().a((Context) this);
    handler = new Handler();
    display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();


    Intent intent = getIntent();

    // Different view modes?
    if (intent.hasExtra("alert")) {
      // This removes the extra from the activity's own intent, so later getIntent() reads in this
      // instance no longer see it.
      intent.removeExtra("alert");
      // An alert locks when "force_lock" is present, or when lock alerts are enabled in the
      // preferences and DisplayPrefs does not report the device as unlocked.
      if (intent.hasExtra("force_lock") ||
          (ScoutPreferences.isLockAlertsEnabled(this) && !DisplayPrefs.isUnlocked(this))) {
        viewMode = ViewMode.ALERT_LOCKED;
      } else {
        viewMode = ViewMode.ALERT_UNLOCKED;
      }
    } else if (intent.hasExtra("FROM_NOTIFICATION")) {
      viewMode = ViewMode.FROM_ANDROID_NOTIFICATION;
    } else {
      viewMode = ViewMode.USER_MANUAL_OPEN;
    }

    DebugLog.debugWithTag(TAG, "view mode is " + viewMode);
    cardId = intent.getStringExtra("ID");

    if (intent.hasExtra("speed")) {
      speed = intent.getFloatExtra("speed", 0.0f);
    }

    // Alerts show over the keyguard in full screen, and a locked alert also turns the screen on.
    // Because setFlags changes only the bits in the mask, a mask of 0 leaves a user-opened or
    // notification card with its default flags.
    int flags = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
        WindowManager.LayoutParams.FLAG_FULLSCREEN;
    if (viewMode == ViewMode.ALERT_LOCKED) {
      flags |= WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON;
    }
    int mask = flags;
    if (viewMode == ViewMode.USER_MANUAL_OPEN ||
        viewMode == ViewMode.FROM_ANDROID_NOTIFICATION) {
      // manually opened cards keep the default window flags
      mask = 0;
    }
    getWindow().setFlags(flags, mask);

    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.activity_card);

    // Pass view mode and speed to the fragment
    getCardFragment().setViewMode(viewMode.name(), speed);


    TelephonyManager telephonyManager =
        (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
    if (telephonyManager != null) {
      telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    IntentFilter filter = new IntentFilter();
    filter.addAction(Intent.ACTION_SCREEN_OFF);
    filter.addAction(Intent.ACTION_SCREEN_ON);
    registerReceiver(screenReceiver, filter);

    speakerIcon = (ImageView) findViewById(R.id.speaker_icon);
    speakerIcon.setOnClickListener(this);
    fadeOutAnimation =
        AnimationUtils.loadAnimation(this, R.anim.fade_out);
    fadeOutAnimation.setAnimationListener(new FadeListener(this));

    // Creates the TextToSpeech engine now; onInit later sets its language and hands it to the
    // controller.
    initTts();

    // These views belong to the fragment's layout, so they are found through its view rather than
    // the activity's.
    View content = getCardFragment().getView();
    webView = (WebView) content.findViewById(R.id.body_web_view);
    webView.setOnKeyListener(keyListener);
    webView.setOnTouchListener(this);

    prevButton = (ImageButton) content.findViewById(R.id.prev_button);
    prevButton.setOnClickListener(new PrevClickListener(this));
    nextButton = (ImageButton) content.findViewById(R.id.next_button);
    nextButton.setOnClickListener(new NextClickListener(this));
    controlsLayout = (LinearLayout) content.findViewById(R.id.controls);

    lockOverlay = (RelativeLayout) content.findViewById(R.id.lock_overlay);
    pulseView = (ImageView) content.findViewById(R.id.pulse);
    leftIcon = (ImageView) content.findViewById(R.id.left_icon);
    rightIcon = (ImageView) content.findViewById(R.id.right_icon);
    bottomIcon = (ImageView) content.findViewById(R.id.bottom_icon);
    connector = (ImageView) content.findViewById(R.id.connector);
    headerLayout = (RelativeLayout) content.findViewById(R.id.header);
    bodyLayout = (RelativeLayout) content.findViewById(R.id.body);
    leftIcon.setOnClickListener(this);
    rightIcon.setOnClickListener(this);
    pulseView.setOnTouchListener(imageTouchListener);

    scrollView = (ExtendedScrollView) content.findViewById(R.id.scroll_view);
    scrollView.setOnTouchListener(this);
    scrollView.setScrollListener(new ScrollListener(this));

    // The gallery is found by its "gallery" tag, not by an id.
    gallery = (ViewPager) content.findViewWithTag("gallery");
    gallery.setOnTouchListener(this);

    rootLayout = (RelativeLayout) content.findViewById(R.id.root);
    contentLayout = (RelativeLayout) content.findViewById(R.id.content);
    hintLayout = (RelativeLayout) content.findViewById(R.id.hint);
    bottomLayout = (RelativeLayout) content.findViewById(R.id.bottom);

    bodyText = (TextView) content.findViewById(R.id.description);
    bodyText.setTypeface(ScoutApplication.from(this).getMediumTypeface(this));
    titleText = (TextView) content.findViewById(R.id.title);
    titleText.setTypeface(ScoutApplication.from(this).getMediumTypeface(this));

    infoButton = (ImageButton) content.findViewById(R.id.info_button);
    infoButton.setOnClickListener(new InfoClickListener(this));
    shareButton = (ImageView) content.findViewById(R.id.share_button);
    shareButton.setOnClickListener(new ShareClickListener(this));

    galleryGestureDetector =
        new GestureDetector(this, new GalleryGestureListener(this));
    mainGestureDetector =
        new GestureDetector(this, new MainGestureListener(this));

    // Removes itself after the first layout in which pulseView has a width, so the icons are
    // placed once.
    layoutListener = new LayoutListener(this);
    pulseView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

    // Posted so the view mode is applied after onCreate returns and the views are in place; the
    // runnable skips its work if the activity is already finishing.
    handler.post(new IntentRunnable(this, intent));


    // Touch mode NONE means the menu opens only from code (InfoClickListener); the secondary menu
    // slides in from the right.
    slidingMenu = new SlidingMenu(this);
    slidingMenu.setMode(SlidingMenu.RIGHT);
    slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
    slidingMenu.setFadeDegree(.6f);
    slidingMenu.setBehindOffsetRes(R.dimen.behind_offset);
    slidingMenu.setShadowWidthRes(R.dimen.shadow_width);
    slidingMenu.setShadowDrawable(R.drawable.shadow);

    // A view can have only one parent, so the menu is removed from main_layout before the sliding
    // menu takes it.
    secondaryMenu = (FrameLayout) findViewById(R.id.secondary_menu);
    ((RelativeLayout) findViewById(R.id.main_layout)).removeView(secondaryMenu);
    slidingMenu.setSecondaryMenu(secondaryMenu);
    slidingMenu.attachToActivity (this, SlidingMenu.SLIDING_WINDOW);
    slidingMenu.setOnClosedListener(new MenuClosedListener(this));

  }

  /**
   * Undoes onCreate's registrations and releases speech and the fragment before the superclass
   * teardown.
   */
  @Override
  public void onDestroy() {
    unregisterReceiver(screenReceiver);

    releaseTts();
    if (getCardFragment() != null) {
      getCardFragment().release();
    }
    super.onDestroy();
  }

  /**
   * On success, hands tts to the controller and sets US English; missing or unsupported language
   * data is only logged. The null check covers an engine already released by releaseTts.
   */
  @Override
  public void onInit(int status) {
    DebugLog.debugWithTag(TAG, "TTS onInit");
    if (status == TextToSpeech.SUCCESS) {
      if (tts != null) {
        if (speechController != null) {
          speechController.setTts(tts);
        }
        int result = tts.setLanguage (Locale.US);
        if (result == TextToSpeech.LANG_MISSING_DATA
                || result == TextToSpeech.LANG_NOT_SUPPORTED) {
          DebugLog.warnWithTag(TAG, "Cannot speak.");
        } else {
          DebugLog.debugWithTag(TAG, "Ready to speak wisdom.");
        }
      }
    }
  }

  /**
   * Speech is paused in onPause and resumed in onResume when a controller exists.
   */
  @Override
  public void onPause() {
    super.onPause();

    if (speechController != null) {
      speechController.pause();
    }
  }

  @Override
  public void onResume() {
    super.onResume();


    if (speechController != null) {
        speechController.resume();
    }

    // A locked alert that was not forced is unlocked on resume once the keyguard no longer
    // restricts input.
    if (viewMode == ViewMode.ALERT_LOCKED &&
        !getIntent().hasExtra("force_lock")) {
      KeyguardManager keyguardManager =
              (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
      if (keyguardManager != null &&
              !keyguardManager.inKeyguardRestrictedInputMode()) {
        // previously locked card is now accessible
        this.setLocked(false);
        setLockMode(false);
      }
    }
  }

  /**
   * Touch handler for the web view, the scroll view and the gallery. Touches on the left or right
   * icon are consumed and restart the pulse on ACTION_DOWN. Other touches go first to the fling
   * detector; only gallery touches on an unlocked card reach the tap detector. Returning false
   * leaves the view's own scrolling untouched.
   */
  @Override
  public boolean onTouch(View v, MotionEvent e) {
    boolean consumed = false;
    if (v == leftIcon || v == rightIcon) {
      consumed = true;
      if (e.getAction() == MotionEvent.ACTION_DOWN) {
        if (pulseAnimation != null) {
          pulseView.clearAnimation();
          pulseAnimation.reset();
          pulseView.startAnimation(pulseAnimation);
        }
      }
    } else {
      if (mainGestureDetector != null && mainGestureDetector.onTouchEvent(e)) {
        consumed = true;
      } else if (getCardFragment() != null && !getCardFragment().isLocked() && v == gallery &&
                 galleryGestureDetector != null &&
                 galleryGestureDetector.onTouchEvent(e)) {
        consumed = true;
      }
    }

    return consumed;
  }

  /**
   * Any touch or key silences the alert sound, stops the countdown and reports activity to the
   * fragment.
   */
  @Override
  public void onUserInteraction() {
    DebugLog.debugWithTag(TAG, "onUserInteraction");
    super.onUserInteraction();
    AlertHelper.stopAlert(this);
    cancelSelfDestruct();
    if (getCardFragment() != null) {
      getCardFragment().onUserActivity();
    }
  }

  com.google.analytics.tracking.android.bm getTracker() {
    com.google.analytics.tracking.android.bm tracker = com.google.analytics.tracking.android.n_2.b();
    if ((null != viewMode)) {
      tracker.a(3, viewMode.name());
    }
    if (null != cardId) {
      tracker.a(2, cardId);
    }
    return tracker;
  }

  /** How the card was opened. */
  enum ViewMode {
    USER_MANUAL_OPEN,
    FROM_ANDROID_NOTIFICATION,
    /**
     * The only mode that turns the screen on and keeps it on during the countdown.
     */
    ALERT_LOCKED,
    ALERT_UNLOCKED
  }

  /**
   * The card fragment of this screen's layout: it shows the card of the "ID" extra, inside the
   * alert's frame (hint, lock overlay and bottom buttons).
   */
  public static class AlertCardFragment extends CardFragment {
    /**
     * Builds arguments only when none were set: it reads the activity intent's "ID", looks the
     * card up and stores its JSON. With no ID or no card the arguments carry only
     * "notificationId", which may be null. A JSON failure is logged and the card is left out.
     */
    @Override
    public void onInflate(Context context, AttributeSet attrs, Bundle savedInstanceState) {
      super.onInflate(context, attrs, savedInstanceState);
      if (getArguments() == null) {
        String id = ((Activity) context).getIntent().getStringExtra("ID");
        Bundle args = new Bundle();
        args.putString("notificationId", id);
        Notification card = (id == null) ? null
            : ScoutApplication.from(context).getProviderUtils().getNotification(id);
        if (card != null) {
          try {
            args.putString("notification", card.toJson().toString());
          } catch (JSONException e) {
            DebugLog.warnWithTagAndThrowable(TAG, "Cannot show card " + id, e);
          }
        }
        setArguments(args);
      }
    }

    /**
     * Places the card's own view, at full size, inside the body of the card_alert frame, and
     * returns the frame as the fragment's view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
      View card = super.onCreateView(inflater, container, savedInstanceState);
      View frame = inflater.inflate(R.layout.card_alert, container, false);
      ((ViewGroup) frame.findViewById(R.id.body)).addView(card, new ViewGroup.LayoutParams(
          ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
      return frame;
    }
  }

  /**
   * Opens the card step places after (or before, for a negative step) this one among the recently
   * shown cards, as a card the user opened.
   */
  static void openAdjacentCard(CardActivity activity, int step) {
    List<Notification> cards =
        ScoutApplication.from(activity).getProviderUtils().getShownNotifications();
    for (int i = 0; i < cards.size(); i++) {
      if (cards.get(i).getId().equals(activity.cardId)) {
        int target = i + step;
        if (target >= 0 && target < cards.size()) {
          Intent intent = new Intent(activity, CardActivity.class);
          intent.putExtra("ID", cards.get(target).getId());
          activity.startActivity(intent);
          activity.cancelSelfDestruct();
          activity.finish();
        }
        return;
      }
    }
  }

  /** The screen going off silences the alert. */
  static final class ScreenReceiver extends BroadcastReceiver {
    final CardActivity activity;

    ScreenReceiver(CardActivity activity) {
      this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
      if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
        activity.screenOff = true;
        AlertHelper.stopAlert(activity);
      } else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
        activity.screenOff = false;
      }
    }
  }

  /** The alert's time is up: the card goes to the status bar and the screen closes. */
  static final class SelfDestructRunnable implements Runnable {
    final CardActivity activity;

    SelfDestructRunnable(CardActivity activity) {
      this.activity = activity;
    }

    @Override
    public void run() {
      DebugLog.debugWithTag(TAG, "Self destruct.");
      if (activity.getCardFragment() != null && activity.getCardFragment().getCard() != null) {
        activity.showNotification();
      }
      AlertHelper.cancelAlert(activity, false);
      activity.cancelSelfDestruct();
      activity.finish();
    }
  }

  /**
   * Speaks only the cleaned card title; does nothing until a card is loaded.
   */
  static final class SpeakTitleRunnable implements Runnable {
    final CardActivity activity;

    SpeakTitleRunnable(CardActivity activity) {
      this.activity = activity;
    }

    @Override
    public void run() {
      if (activity.getCardFragment() == null || activity.getCardFragment().getCard() == null) {
        return;
      }
      activity.ensureSpeechController();
      activity.speechController.speak(
          StringUtil.cleanText(activity.getCardFragment().getCard().getTitle()));
    }
  }

  /** Speaks the title and then the text, in chunks. */
  static final class SpeakAllRunnable implements Runnable {
    final CardActivity activity;

    SpeakAllRunnable(CardActivity activity) {
      this.activity = activity;
    }

    @Override
    public void run() {
      if (activity.getCardFragment() == null || activity.getCardFragment().getCard() == null) {
        return;
      }
      Notification card = activity.getCardFragment().getCard();
      activity.ensureSpeechController();
      activity.speechController.speak(StringUtil.cleanText(card.getTitle()));
      if (card.getDescription() != null) {
        for (String chunk : activity.splitText(card.getDescription())) {
          activity.speechController.speak(chunk);
        }
      }
    }
  }

  /** A locked card takes no keys. */
  static final class KeyListener implements View.OnKeyListener {
    final CardActivity activity;

    KeyListener(CardActivity activity) {
      this.activity = activity;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
      // Returning true consumes the key, so a locked card's web view takes no keys.
      return activity.getCardFragment() != null && activity.getCardFragment().isLocked();
    }
  }

  /** A call silences the alert and the speech. */
  static final class PhoneListener extends PhoneStateListener {
    final CardActivity activity;

    PhoneListener(CardActivity activity) {
      this.activity = activity;
    }

    /**
     * Ringing or off-hook sets inCall and silences the alert and speech; idle only clears inCall.
     */
    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
      activity.inCall = state != TelephonyManager.CALL_STATE_IDLE;
      if (activity.inCall) {
        AlertHelper.stopAlert(activity);
        if (activity.speechController != null) {
          activity.speechController.stopSpeaking();
        }
      }
    }
  }

  /**
   * The unlock dot's pulse: it swells by scale and rises by offset pixels, and back, once per
   * repeat.
   */
  static final class PulseAnimation extends Animation {
    final float scale;
    final int offset;
    private float centerX;
    private float centerY;

    PulseAnimation(float scale, int offset) {
      this.scale = scale;
      this.offset = offset;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
      super.initialize(width, height, parentWidth, parentHeight);
      // The centre of the view's own size is the pivot, so the dot grows in place.
      centerX = width / 2f;
      centerY = height / 2f;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
      float phase = (float) Math.sin(Math.PI * interpolatedTime);
      float s = 1f + scale * phase;
      t.getMatrix().setScale(s, s, centerX, centerY);
      // Applied after the scale, so the rise is in unscaled pixels.
      t.getMatrix().postTranslate(0, -offset * phase);
      t.setAlpha(1f - scale * phase);
    }
  }

  /**
   * Dragging the dot to the left icon unlocks and reveals the card; dragging it to the right icon
   * puts the card in the status bar and closes the screen. Let go elsewhere, it goes back.
   */
  static final class PulseTouchListener implements View.OnTouchListener {
    final CardActivity activity;
    private float downX;

    PulseTouchListener(CardActivity activity) {
      this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent e) {
      switch (e.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
          downX = e.getRawX();
          // Stops the pulse while the dot is dragged; it restarts on release when neither icon is
          // reached.
          v.clearAnimation();
          return true;
        case MotionEvent.ACTION_MOVE:
          v.setTranslationX(e.getRawX() - downX);
          return true;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
          float center = v.getLeft() + (e.getRawX() - downX) + v.getWidth() / 2f;
          v.setTranslationX(0);
          if (center <= activity.leftIcon.getRight()) {
            activity.trackInteraction("Unlock", true);
            activity.setLocked(false);
            activity.revealCard();
          } else if (center >= activity.rightIcon.getLeft()) {
            activity.trackInteraction("Dismiss", true);
            // Dismissing runs the self-destruct at once on the touch thread instead of waiting for
            // the timer.
            activity.selfDestructRunnable.run();
          } else if (activity.pulseAnimation != null) {
            v.startAnimation(activity.pulseAnimation);
          }
          return true;
        default:
          return false;
      }
    }
  }

  /** After the alert sound, an unlocked alert shows its card. */
  static final class AlertStartRunnable implements Runnable {
    final CardActivity activity;

    AlertStartRunnable(CardActivity activity) {
      this.activity = activity;
    }

    @Override
    public void run() {
      if (activity.getCardFragment() != null && !activity.getCardFragment().isLocked()) {
        activity.revealCard();
      }
    }
  }

  /** The speaker icon hides when its fade ends. */
  static final class FadeListener implements Animation.AnimationListener {
    final CardActivity activity;

    FadeListener(CardActivity activity) {
      this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {}

    @Override
    public void onAnimationEnd(Animation animation) {
      activity.speakerIcon.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {}
  }

  static final class PrevClickListener implements View.OnClickListener {
    final CardActivity activity;

    PrevClickListener(CardActivity activity) {
      this.activity = activity;
    }

    @Override
    public void onClick(View v) {
      // Step -1 opens the previous card among the shown cards.
      openAdjacentCard(activity, -1);
    }
  }

  static final class NextClickListener implements View.OnClickListener {
    final CardActivity activity;

    NextClickListener(CardActivity activity) {
      this.activity = activity;
    }

    @Override
    public void onClick(View v) {
      // Step 1 opens the next card among the shown cards.
      openAdjacentCard(activity, 1);
    }
  }

  /** Scrolling to the top or the bottom of the card is tracked once per change. */
  static final class ScrollListener implements ScrollChangeListener {
    final CardActivity activity;

    ScrollListener(CardActivity activity) {
      this.activity = activity;
    }

    @Override
    public void onScrollChanged() {}

    @Override
    public void onScrolledToTop() {
      if (!"Scroll Top".equals(activity.scrollTag)) {
        activity.scrollTag = "Scroll Top";
        activity.trackInteraction(activity.scrollTag, false);
      }
    }

    @Override
    public void onScrolledToBottom() {
      if (!"Scroll Bottom".equals(activity.scrollTag)) {
        activity.scrollTag = "Scroll Bottom";
        activity.trackInteraction(activity.scrollTag, true);
      }
    }
  }

  /** Info slides in the preview of the card's feed, or slides it away again. */
  static final class InfoClickListener implements View.OnClickListener {
    final CardActivity activity;

    InfoClickListener(CardActivity activity) {
      this.activity = activity;
    }

    @Override
    public void onClick(View v) {
      if (activity.menuOpen) {
        activity.slidingMenu.showContent();
        return;
      }
      CardFragment fragment = activity.getCardFragment();
      if (fragment == null || fragment.getFeed() == null) {
        return;
      }
      if (activity.feedPreview == null) {
        activity.feedPreview = new FeedPreviewFragment();
        Bundle args = new Bundle();
        args.putString("feedId", fragment.getFeed().getFeedId());
        activity.feedPreview.setArguments(args);
        activity.getSupportFragmentManager().beginTransaction()
            .replace(R.id.secondary_menu, activity.feedPreview).commit();
      }
      activity.menuOpen = true;
      activity.slidingMenu.showSecondaryMenu();
      activity.trackInteraction("Info", true);
    }
  }

  static final class ShareClickListener implements View.OnClickListener {
    final CardActivity activity;

    ShareClickListener(CardActivity activity) {
      this.activity = activity;
    }

    @Override
    public void onClick(View v) {
      // Without a card ID there is nothing to share and the tap is ignored.
      if (activity.cardId != null) {
        activity.trackInteraction("Share", true);
        ShareDialog.newInstance(activity.cardId)
            .show(activity.getSupportFragmentManager(), "share_dialog");
      }
    }
  }

  /** A tap on the photos opens them. */
  static final class GalleryGestureListener extends GestureDetector.SimpleOnGestureListener {
    final CardActivity activity;

    GalleryGestureListener(CardActivity activity) {
      this.activity = activity;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
      CardFragment fragment = activity.getCardFragment();
      if (fragment == null || fragment.getCard() == null || fragment.getCard().getMedia() == null
          || fragment.getCard().getMedia().length == 0) {
        return false;
      }
      fragment.openMedia();
      return true;
    }
  }

  /** A sideways fling moves to the next or previous card while the controls show. */
  static final class MainGestureListener extends GestureDetector.SimpleOnGestureListener {
    final CardActivity activity;

    MainGestureListener(CardActivity activity) {
      this.activity = activity;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
      if (activity.controlsLayout.getVisibility() != View.VISIBLE
          || Math.abs(velocityX) < 2 * Math.abs(velocityY) || Math.abs(velocityX) < 1000) {
        return false;
      }
      openAdjacentCard(activity, velocityX < 0 ? 1 : -1);
      return true;
    }
  }

  /** Places the lock overlay's icons once the overlay has its size. */
  static final class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final CardActivity activity;

    LayoutListener(CardActivity activity) {
      this.activity = activity;
    }

    /**
     * Layouts before pulseView has a width are skipped; the first measured one places the icons
     * and removes the listener.
     */
    @Override
    public void onGlobalLayout() {
      if (activity.pulseView.getWidth() > 0) {
        activity.pulseView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        activity.layoutSideIcons();
      }
    }
  }

  /** Applies the view mode; an alert shows its hint first and starts sound and speech. */
  static final class IntentRunnable implements Runnable {
    final CardActivity activity;
    final Intent intent;

    IntentRunnable(CardActivity activity, Intent intent) {
      this.activity = activity;
      this.intent = intent;
    }

    /**
     * For an alert, shows the hint and makes the body INVISIBLE, which keeps its layout space,
     * until revealCard. A notification-opened card cancels the alert through AlertHelper. Both
     * branches then apply the view mode and call handleAlert, which acts only for alerts.
     */
    @Override
    public void run() {
      if (activity.isFinishing()) {
        return;
      }
      if (activity.viewMode == ViewMode.ALERT_LOCKED
          || activity.viewMode == ViewMode.ALERT_UNLOCKED) {
        activity.hintLayout.setVisibility(View.VISIBLE);
        activity.bodyLayout.setVisibility(View.INVISIBLE);
      } else if (activity.viewMode == ViewMode.FROM_ANDROID_NOTIFICATION) {
        AlertHelper.cancelAlert(activity, true);
      }
      activity.applyViewMode(intent);
      activity.handleAlert();
    }
  }

  static final class MenuClosedListener implements SlidingMenu.OnClosedListener {
    final CardActivity activity;

    MenuClosedListener(CardActivity activity) {
      this.activity = activity;
    }

    @Override
    public void onClosed() {
      // Cleared here so the next info tap opens the menu again.
      activity.menuOpen = false;
    }
  }

  /** The revealed card counts as read. */
  static final class ShowCardRunnable implements Runnable {
    final CardActivity activity;

    ShowCardRunnable(CardActivity activity) {
      this.activity = activity;
    }

    @Override
    public void run() {
      if (activity.getCardFragment() != null) {
        activity.scrollView.scrollTo(0, 0);
        activity.getCardFragment().onUserActivity();
      }
    }
  }
}
