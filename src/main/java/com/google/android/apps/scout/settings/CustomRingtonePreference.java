package com.google.android.apps.scout.settings;

import android.content.Context;
import android.net.Uri;
import android.preference.ListPreference;
import android.util.AttributeSet;

import com.google.android.apps.scout.util.AppUtils;
import com.google.android.apps.scout.util.NotificationHelper;

/**
 * Ringtone Preference that uses notification resources
 * for it's Entry Values instead of system ringtones.
 */
public class CustomRingtonePreference extends ListPreference {

  public CustomRingtonePreference(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public CustomRingtonePreference(Context context) {
    super(context);
  }

  /**
   * Play preview of the ringtone once the user hits OK
   */
  @Override
  protected void onDialogClosed(boolean positiveResult) {
    super.onDialogClosed(positiveResult);

    if (positiveResult) {
      int index = findIndexOfValue(getValue());
      // findIndexOfValue gives -1 when the value is not an entry value. The upper bound guards
      // entries that have no matching sound resource.
      if (index < 0 || index >= NotificationHelper.SOUND_RESOURCE_IDS.length) {
        return;
      }

      // Plays the resource at the same position as the chosen entry, so entry order must match
      // SOUND_RESOURCE_IDS order.
      AppUtils.playSoundUri(getContext(),
          Uri.parse("android.resource://" + getContext().getPackageName() + "/"
              + NotificationHelper.SOUND_RESOURCE_IDS[index]), true);
    }
  }
}
