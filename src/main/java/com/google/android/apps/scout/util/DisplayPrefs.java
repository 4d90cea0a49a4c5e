/*
 * Static reads of the ringer mode, the keyguard state and three boolean settings in the default
 * shared preferences, plus a factory for a thread that plays a sound; nothing is cached, so each
 * call sees the current state.
 */
package com.google.android.apps.scout.util;

import android.app.KeyguardManager;
import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.preference.PreferenceManager;

/**
 * Device state and display settings read by the alert card and the nearby list.
 */
public final class DisplayPrefs {

  private DisplayPrefs() {}

  /** True when the ringer is silenced or on vibrate. */
  public static boolean isMuted(Context context) {
    AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    // Silent and vibrate both differ from normal, so either counts as muted.
    return audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL;
  }

  public static boolean isDriveSpeechAllowed(Context context) {
    // An unset preference reads as false, so speech while driving stays off until turned on; the
    // other two settings share this default.
    return PreferenceManager.getDefaultSharedPreferences(context)
        .getBoolean("driveSpeech", false);
  }

  /** True when the keyguard does not hold back input, i.e. the phone is unlocked. */
  public static boolean isUnlocked(Context context) {
    KeyguardManager keyguardManager =
        (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
    // Without a keyguard service the phone is treated as unlocked.
    return keyguardManager == null || !keyguardManager.inKeyguardRestrictedInputMode();
  }

  public static boolean isAnalyticsDisabled(Context context) {
    return PreferenceManager.getDefaultSharedPreferences(context)
        .getBoolean("analyticsDisabled", false);
  }

  public static boolean isRankSortEnabled(Context context) {
    return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("rankSort", false);
  }

  /**
   * A thread that plays the sound at the given uri once started. With highPriority the ring stream
   * is used, else the music stream.
   */
  public static Thread createSoundThread(final Context context, final String sound,
      final boolean highPriority) {
    // The thread is returned unstarted; the caller starts it, and the sound then plays on that
    // thread instead of the caller's.
    return new Thread(new Runnable() {
      @Override
      public void run() {
        AppUtils.playSoundUri(context, Uri.parse(sound), highPriority);
      }
    });
  }
}
