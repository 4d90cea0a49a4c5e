/*
 * Lists the terms and privacy entries from an XML resource. Tapping either one records an
 * analytics event and opens the matching policy page in the in-app web view, titled with the
 * preference's own title. Any other key returns false, so this screen never falls back to the base
 * click handling.
 */
package com.google.android.apps.scout.settings;

import com.nianticproject.scout.R;

import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.apps.scout.WebViewActivity;

import java.util.Locale;

/**
 * Settings screen for the privacy policy and terms.
 */
public class PrivacyLegalSettings extends PreferenceActivity {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    addPreferencesFromResource(R.xml.privacy_legal_settings);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB &&
        getActionBar() != null)
      getActionBar().setDisplayHomeAsUpEnabled(true);
  }

  @Override
  public boolean onPreferenceTreeClick(PreferenceScreen
                                           preferenceScreen, Preference preference) {
    String key = preference.getKey();
    if (key.equals("terms_and_conditions")) {
      EasyTracker.getTracker().sendEvent("Application",
          "TermsAndConditions", "", 1l);

      // The device language code fills the hl query parameter. For example, with a French locale
      // getLanguage returns "fr" and the URL ends in "?hl=fr".
      WebViewActivity.launch(
          this, String.format("http://www.google.com/policies/terms/?hl=%s",
              Locale.getDefault().getLanguage()), preference.getTitle().toString());
      return true;
    }
    else if (key.equals("privacy_policy")) {
      EasyTracker.getTracker().sendEvent("Application",
          "PrivacyPolicy", "", 1l);

      WebViewActivity.launch(
          this, String.format("http://www.google.com/policies/privacy/?hl=%s",
              Locale.getDefault().getLanguage()), preference.getTitle().toString());
      return true;
    } else {
      return false;
    }
  }

}
