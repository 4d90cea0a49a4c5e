/*
 * Acts as its own click listener for all three buttons. Every click, and loadMode, goes through
 * showMode, which checks exactly one button and notifies the listener. mode holds what is shown,
 * savedMode what was last loaded or stored; saveMode writes only when they differ, so repeated
 * saves cost nothing.
 */
package com.google.android.apps.scout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.google.android.apps.scout.util.ScoutPreferences;
import com.nianticproject.scout.R;

/**
 * Three radio buttons choose what alerts read aloud. A click shows the choice and tells the
 * listener; saveMode stores it when it changed.
 */
public class SpeakModeSelector extends RelativeLayout implements View.OnClickListener {

  /** Told when the user picks another speak mode. */
  public interface Listener {
    void onSpeakModeChanged(SpeakMode mode);
  }

  private final RadioButton noneButton;
  private final RadioButton titleButton;
  private final RadioButton allButton;
  private SpeakMode savedMode;
  private SpeakMode mode;
  private Listener listener;

  public SpeakModeSelector(Context context, AttributeSet attrs) {
    super(context, attrs);
    // Inflating with this as root attaches the layout's views here, so the buttons are found in
    // that tree.
    View view = inflate(context, R.layout.speak_mode_selector, this);
    noneButton = (RadioButton) view.findViewById(R.id.speak_none);
    noneButton.setOnClickListener(this);
    titleButton = (RadioButton) view.findViewById(R.id.speak_title);
    titleButton.setOnClickListener(this);
    allButton = (RadioButton) view.findViewById(R.id.speak_all);
    allButton.setOnClickListener(this);
  }

  public void setListener(Listener listener) {
    this.listener = listener;
  }

  private void showMode(SpeakMode m) {
    mode = m;
    // Setting every button, not just the picked one, clears the previous choice.
    noneButton.setChecked(m == SpeakMode.DONT_SPEAK);
    titleButton.setChecked(m == SpeakMode.TITLE);
    allButton.setChecked(m == SpeakMode.ALL);
    // Told even when loadMode shows the stored mode or the mode is unchanged; a listener set after
    // loadMode misses that first call.
    if (listener != null) {
      listener.onSpeakModeChanged(m);
    }
  }

  public void loadMode() {
    savedMode = ScoutPreferences.getSpeakMode(getContext());
    showMode(savedMode);
  }

  public void saveMode() {
    // A click that ends back on the stored mode leaves the preferences unwritten.
    if (savedMode != mode) {
      savedMode = mode;
      ScoutPreferences.setSpeakMode(getContext(), mode);
    }
  }

  @Override
  public void onClick(View v) {
    if (v == noneButton) {
      showMode(SpeakMode.DONT_SPEAK);
    } else if (v == titleButton) {
      showMode(SpeakMode.TITLE);
    } else if (v == allButton) {
      showMode(SpeakMode.ALL);
    }
  }
}
