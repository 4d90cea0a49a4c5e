/*
 * Builds the three-button mode picker from a layout and tracks two modes: mode, the one currently
 * shown, and savedMode, the one last read from or written to preferences. loadMode sets both from
 * preferences, clicks change only mode through showMode, and saveMode writes mode back only when
 * it differs from savedMode.
 */
package com.google.android.apps.scout;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.google.android.apps.scout.util.ScoutPreferences;
import com.nianticproject.scout.R;

/**
 * Three radio buttons choose an ExploreMode. A click only changes the display. saveMode persists the
 * choice and broadcasts MODE_CHANGED.
 */
public class ModeSelector extends RelativeLayout implements View.OnClickListener {

  private RadioButton disabledButton;
  private RadioButton exploreButton;
  private RadioButton normalButton;

  private ExploreMode savedMode;
  private ExploreMode mode;

  public ModeSelector(Context context, AttributeSet attrs) {
    super(context, attrs);

    View view = inflate(context, R.layout.mode_selector, this);

    exploreButton = (RadioButton) view.findViewById(R.id.mode_explore);
    exploreButton.setOnClickListener(this);
    normalButton = (RadioButton) view.findViewById(R.id.mode_normal);
    normalButton.setOnClickListener(this);
    disabledButton = (RadioButton) view.findViewById(R.id.mode_disabled);
    disabledButton.setOnClickListener(this);

    // If ScoutApplication.from throws ClassCastException, the buttons keep their layout typeface
    // instead of failing construction.
    try {
      exploreButton.setTypeface(ScoutApplication.from(context).getMediumTypeface(context));
      normalButton.setTypeface(ScoutApplication.from(context).getMediumTypeface(context));
      disabledButton.setTypeface(ScoutApplication.from(context).getMediumTypeface(context));
    } catch (ClassCastException cce) {
    }
  }

  private void showMode(ExploreMode m) {
    // Showing the mode already on display is skipped, so clicking the checked button does nothing.
    if ((mode != null) && mode.equals(m)) {
      return;
    }
    mode = m;

    // All three buttons are first reset to the unselected colour and unchecked state, so after the
    // switch only the chosen button is checked and highlighted.
    exploreButton.setTextColor(0xff57575a);
    exploreButton.setChecked(false);

    normalButton.setTextColor(0xff57575a);
    normalButton.setChecked(false);

    disabledButton.setTextColor(0xff57575a);
    disabledButton.setChecked(false);

    switch (m) {
      case NORMAL:
        exploreButton.setSelected(false);
        normalButton.setSelected(true);
        disabledButton.setSelected(false);
        normalButton.setTextColor(0xff000000);
        normalButton.setChecked(true);
        break;
      case DISABLED:
        exploreButton.setSelected(false);
        normalButton.setSelected(false);
        disabledButton.setSelected(true);
        disabledButton.setTextColor(0xff000000);
        disabledButton.setChecked(true);
        break;
      case EXPLORE:
        exploreButton.setSelected(true);
        normalButton.setSelected(false);
        disabledButton.setSelected(false);
        exploreButton.setTextColor(0xff000000);
        exploreButton.setChecked(true);
        break;
      default:
        return;
    }
  }

  public void loadMode() {
    savedMode = ScoutPreferences.getNotificationMode(getContext());
    showMode(savedMode);
  }

  public void saveMode() {
    // Reference comparison is enough for enum constants. Updating savedMode here makes a repeated
    // call without a new click do nothing, so the preference write and the MODE_CHANGED broadcast
    // happen once per change.
    if (savedMode != mode) {
      savedMode = mode;
      ScoutPreferences.setNotificationMode(getContext(), mode);
      Intent intent = new Intent();
      intent.setAction("com.google.android.apps.scout.MODE_CHANGED");
      getContext().sendBroadcast(intent);
    }
  }

  @Override
  public void onClick(View v) {
    if (v == exploreButton) {
      showMode(ExploreMode.EXPLORE);
    } else if (v == normalButton) {
      showMode(ExploreMode.NORMAL);
    } else if (v == disabledButton) {
      showMode(ExploreMode.DISABLED);
    }
  }
}
