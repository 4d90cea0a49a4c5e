/*
 * A preference row that opens the welcome activity when tapped, then lets the base class run its
 * usual click handling.
 */
package com.google.android.apps.scout.settings;

import android.content.Context;
import android.content.Intent;
import android.preference.Preference;
import android.util.AttributeSet;

import com.google.android.apps.scout.Welcome;

/**
 * Preference for launching Welcome screen
 * when clicked.
 */
public class CustomWelcomePreference extends Preference {

  public CustomWelcomePreference(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public CustomWelcomePreference(Context context) {
    super(context);
  }

  /**
   * Launch the Welcome screen
   */
  @Override
  protected void onClick() {
    // Start Welcome screen
    Intent intent = new Intent(getContext(), Welcome.class);
    // Started from the preference's own context, before the base click handling runs.
    getContext().startActivity(intent);

    super.onClick();
  }

}
