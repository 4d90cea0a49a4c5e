/*
 * Settings panel holding the notification mode selector, the speak mode selector and a speak
 * checkbox. Both selectors are loaded from preferences when the view is built and saved in
 * onPause, while the checkbox writes its preference on every toggle. The checkbox is enabled only
 * while the speak mode is not DONT_SPEAK; this is checked once from preferences at build time and
 * then kept current by SpeakModeChangeListener.
 */
package com.google.android.apps.scout;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.apps.scout.util.ScoutPreferences;
import com.google.android.apps.scout.util.DrawableUtils;
import com.nianticproject.scout.R;

public class NavigationFragment extends Fragment {
  /**
   * Set in onAttach, which runs before onCreateView uses it for typefaces and preferences.
   */
  Activity activity;
  private RelativeLayout background;
  private TextView modeTitle;
  private TextView modeHelp;

  private ModeSelector modeSelector;
  private SpeakModeSelector speakModeSelector;
  private TextView speakHelp;
  private TextView speakLabel;
  CheckBox speakCheckBox;

  public void loadSettings() {
    modeSelector.loadMode();
    speakModeSelector.loadMode();
  }

  /**
   * Reached from onPause, so onCreateView must already have set both selectors.
   */
  public void saveSettings() {
    modeSelector.saveMode();
    speakModeSelector.saveMode();
  }

  @Override
  public void onAttach(Activity a) {
    super.onAttach(a);
    activity = a;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View root = inflater.inflate(R.layout.navigation_fragment, container, false);

    Typeface typeface = ScoutApplication.from(activity).getMediumTypeface(activity);

    background = (RelativeLayout) root.findViewById(R.id.navigation_background);
    background.setBackgroundDrawable(DrawableUtils.getNavigationBackground(activity));

    modeTitle = (TextView) root.findViewById(R.id.mode_title);
    modeTitle.setTypeface(typeface);

    speakLabel = (TextView) root.findViewById(R.id.speak_label);
    speakLabel.setTypeface(typeface);
    speakHelp = (TextView) root.findViewById(R.id.speak_help);
    speakHelp.setTypeface(typeface);
    speakCheckBox = (CheckBox) root.findViewById(R.id.speak_checkbox);
    speakCheckBox.setTypeface(typeface);
    // The listener is attached before the stored value is applied, so applying it can write the
    // value just read back through setSpeakEnabled.
    speakCheckBox.setOnCheckedChangeListener(new SpeakCheckedListener(this));
    speakCheckBox.setChecked(ScoutPreferences.isSpeakEnabled(activity));
    speakCheckBox.setEnabled(!SpeakMode.DONT_SPEAK.equals(ScoutPreferences.getSpeakMode(activity)));

    modeHelp = (TextView) root.findViewById(R.id.mode_help);
    modeHelp.setTypeface(typeface);
    modeHelp.setOnClickListener(new ModeHelpClickListener(this));

    modeSelector = (ModeSelector) root.findViewById(R.id.mode_selector);
    speakModeSelector = (SpeakModeSelector) root.findViewById(R.id.speak_mode_selector);
    speakModeSelector.setListener(new SpeakModeChangeListener(this));

    // Loading comes after every view is wired, so both selectors start from the stored modes.
    loadSettings();

    return root;
  }

  @Override
  public void onPause() {
    // Pausing is when selector changes reach preferences; ModeSelector writes and broadcasts only
    // if its shown mode differs from the saved one.
    saveSettings();
    super.onPause();
  }

  static final class SpeakCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final NavigationFragment fragment;

    SpeakCheckedListener(NavigationFragment fragment) {
      this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
      // Writes straight away, unlike the selectors, which wait for onPause.
      ScoutPreferences.setSpeakEnabled(fragment.activity, checked);
    }
  }

  static final class ModeHelpClickListener implements View.OnClickListener {
    final NavigationFragment fragment;

    ModeHelpClickListener(NavigationFragment fragment) {
      this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
      // The null listener on the positive button means OK just dismisses the dialog.
      new AlertDialog.Builder(fragment.activity)
          .setTitle(R.string.mode_title)
          .setMessage(R.string.mode_help_text)
          .setPositiveButton(android.R.string.ok, null)
          .show();
    }
  }

  /** Speaking cannot be switched on while nothing is to be spoken. */
  static final class SpeakModeChangeListener implements SpeakModeSelector.Listener {
    final NavigationFragment fragment;

    SpeakModeChangeListener(NavigationFragment fragment) {
      this.fragment = fragment;
    }

    @Override
    public void onSpeakModeChanged(SpeakMode mode) {
      // Keeps the checkbox in step with the selector between loads without changing whether
      // speaking is switched on.
      fragment.speakCheckBox.setEnabled(!SpeakMode.DONT_SPEAK.equals(mode));
    }
  }
}
