/*
 * Shows a bookmark prompt as a dialog with confirm and cancel buttons and a checkbox, whose
 * checked state is loaded from AppSettings when the view is built and saved back when the dialog
 * closes. Subclasses supply onConfirm, which runs only when the confirm button closes the dialog.
 * The activity, set by onAttach or setActivity, must be present before onCreateView, because
 * typefaces and settings are read through it. onStart and onStop report to EasyTracker only while
 * an activity is held.
 */
package com.google.android.apps.scout;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.apps.scout.util.AppSettings;
import com.nianticproject.scout.R;

public abstract class BookmarkedDialog extends DialogFragment implements View.OnClickListener {
  private CheckBox checkBox;
  private Handler handler;
  private LinearLayout primaryLayout;
  private LinearLayout secondaryLayout;
  private Button confirmButton;
  private Button cancelButton;

  private Activity activity;

  public abstract void onConfirm();

  /**
   * Hides both layouts and the checkbox when bookmarked is true and shows them otherwise. The
   * fields are assigned in onCreateView, so calling this earlier throws a NullPointerException.
   */
  public void applyVisibility(boolean bookmarked) {
    primaryLayout.setVisibility(bookmarked ? View.GONE : View.VISIBLE);
    secondaryLayout.setVisibility(bookmarked ? View.GONE : View.VISIBLE);
    checkBox.setVisibility(bookmarked ? View.GONE : View.VISIBLE);
  }

  @Override
  public void onAttach(Activity context) {
    super.onAttach(context);
    this.activity = context;
  }

  /**
   * Runs only from onCreateView, after every view and the handler are assigned, since it touches
   * all of them.
   */
  private void refreshState() {
    boolean bookmarked = AppSettings.isBookmarked(activity);
    checkBox.setChecked(bookmarked);
    // When already bookmarked, schedule the follow-up action after two seconds.
    if (bookmarked) handler.postDelayed(new DelayedAction(this), 2000);
    applyVisibility(bookmarked);
    positionWindow();
  }

  // Anchors the dialog near the bottom of the screen.
  private void positionWindow() {
    WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
    params.gravity = Gravity.BOTTOM;
    // With bottom gravity, the margin is a fraction of the screen height, so the window sits about
    // 10% of the screen height above the bottom edge.
    params.verticalMargin = .1f;
    getDialog().getWindow().setAttributes(params);
  }

  public void setActivity(Activity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View view) {
    if (view == cancelButton) {
      dismiss();
    } else if (view == confirmButton) {
      // Confirm closes the dialog and then calls the subclass hook. Clicks from any other view are
      // ignored.
      dismiss();
      onConfirm();
    }

  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View v = inflater.inflate(R.layout.bookmarked_dialog, container);
    // Window features must be requested before the dialog's content is set, which is why this is
    // done here rather than in onStart.
    getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    handler = new Handler();
    TextView title = (TextView) v.findViewById(R.id.bookmarked_title);
    title.setTypeface(ScoutApplication.getInstance(activity).getPrimaryTypeface(activity));
    TextView copy = (TextView) v.findViewById(R.id.bookmarked_message);
    copy.setTypeface(ScoutApplication.getInstance(activity).getSecondaryTypeface(activity));
    primaryLayout = (LinearLayout) v.findViewById(R.id.bookmarked_primary_layout);
    secondaryLayout = (LinearLayout) v.findViewById(R.id.bookmarked_secondary_layout);
    confirmButton = (Button) v.findViewById(R.id.bookmarked_confirm);
    confirmButton.setTypeface(ScoutApplication.getInstance(activity).getPrimaryTypeface(activity), Typeface.BOLD);
    confirmButton.setOnClickListener(this);
    cancelButton = (Button) v.findViewById(R.id.bookmarked_cancel);
    cancelButton.setTypeface(ScoutApplication.getInstance(activity).getPrimaryTypeface(activity));
    cancelButton.setOnClickListener(this);
    checkBox = (CheckBox) v.findViewById(R.id.bookmarked_checkbox);
    checkBox.setTypeface(ScoutApplication.getInstance(activity).getPrimaryTypeface(activity));
    refreshState();
    return v;
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    super.onDismiss(dialog);
    // Saves the checkbox state however the dialog closed, whether by cancel, confirm or any other
    // dismissal.
    if (activity != null) AppSettings.setBookmarked(activity, checkBox.isChecked());
  }

  @Override
  public void onStart() {
    super.onStart();
    if (activity != null) EasyTracker.getInstance().activityStart(activity);
  }

  @Override
  public void onStop() {
    super.onStop();
    if (activity != null) EasyTracker.getInstance().activityStop(activity);
  }
}
