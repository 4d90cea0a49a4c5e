/*
 * Shows a reason picker for reporting one notification, whose id comes from the arguments bundle
 * built by newInstance. A click on a reason view goes through onClick to getReasonFlag. The
 * catch-all reason opens a free-text form, and every other reason goes straight to a confirmation
 * dialog. Both follow-up dialogs are built on the stored activity rather than on this fragment, so
 * they stay up after onClick dismisses the picker.
 */
package com.google.android.apps.scout;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.apps.scout.content.Notification;
import com.google.android.apps.scout.content.ProviderUtils;
import com.google.common.collect.Maps;
import com.nianticproject.scout.R;

import java.util.Map;

/**
 * Dialog to report a notification.
 */
public class ReportDialog extends DialogFragment implements View.OnClickListener {
  /** The close button. */
  private ImageView closeButton;

  /** The current activity context. */
  private Activity activity;

  /** The id of the notification to report. */
  private String notificationId;

  /**
   * Returns a fragment instance for the given arguments.
   */
  static ReportDialog newInstance(String notificationId) {
    // The id travels in the arguments bundle rather than a field, so the framework restores it
    // when it recreates the fragment; onCreate reads it back under the same key.
    ReportDialog dialog = new ReportDialog();
    Bundle args = new Bundle();
    args.putString("notificationId", notificationId);
    dialog.setArguments(args);
    return dialog;
  }

  /**
   * Maps the id of a clicked view to its problem flag.
   */
  private int getReasonFlag(int id) {
    // Unknown ids fall through to 0. The other values are distinct single bits (1, 4, 16, 32, 64,
    // 128 and 1024), and onClick checks for 1024 to open the free-text form.
    int reason = 0;
    if (id == R.id.reason_flag1) {
      reason = 1;
    } else if (id == R.id.reason_flag32) {
      reason = 32;
    } else if (id == R.id.reason_flag4) {
      reason = 4;
    } else if (id == R.id.reason_flag64) {
      reason = 64;
    } else if (id == R.id.reason_flag16) {
      reason = 16;
    } else if (id == R.id.reason_flag128) {
      reason = 128;
    } else if (id == R.id.reason_other) {
      reason = 1024;
    }
    return reason;
  }

  /**
   * Shows a dialog for describing another problem.
   */
  private void showOtherProblemDialog() {
    LayoutInflater inflater = (LayoutInflater) activity
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View contents = inflater.inflate(R.layout.report_form, null);

    final EditText detailsInput =
        (EditText) contents.findViewById(R.id.details_input);
    TextView supportLink = (TextView) contents.findViewById(R.id.support_link);
    // The string resource holds HTML; LinkMovementMethod makes its links tappable, and the click
    // listener also receives taps on the view.
    supportLink.setText(Html.fromHtml(getString(R.string.support_text)));
    supportLink.setMovementMethod(LinkMovementMethod.getInstance());
    supportLink.setOnClickListener(new ReportSupportClickListener(this));

    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    // The OK listener holds the EditText itself, so it reads the typed details only when the
    // button is pressed; cancel has no listener and just closes the form.
    builder.setTitle(R.string.report_title).setCancelable(true)
        .setPositiveButton(R.string.ok_label,
            new ReportSendClickListener(this, detailsInput))
        .setNegativeButton(R.string.cancel_label, null)
        .setMessage(R.string.report_message)
        .setView(contents);
    AlertDialog dialog = builder.create();
    dialog.show();
  }

  /**
   * Asks the user to confirm reporting the notification.
   */
  final void reportNotification(int reason, String details) {
    // The notification is looked up now and handed to the submit listener with the reason, the
    // details (null for fixed reasons) and the ProviderUtils instance.
    ProviderUtils providerUtils = ScoutApplication.from(activity).getProviderUtils();
    Notification notification = providerUtils.getNotification(notificationId);

    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    // Not cancelable, so the user must choose submit or back; back goes to its own cancel listener
    // instead of silently closing.
    builder.setMessage(R.string.report_confirm_message)
        .setTitle(R.string.report_confirm_title)
        .setCancelable(false)
        .setPositiveButton(R.string.submit_label,
            new ReportSubmitClickListener(this, notification, reason, details, providerUtils))
        .setNegativeButton(R.string.back_label,
            new ReportCancelClickListener(this));
    builder.show();
  }

  /**
   * Logs a problem report, potentially with additional details.
   */
  final void logProblemReport(int reason, String details) {
    // Logs only when the host is MainActivity and its card strip has a current card; otherwise
    // nothing is recorded. Example: reason 1024 with details "x" logs problemId 1024 and
    // problemText "x", while reason 4 with null details logs only problemId 4.
    if (activity != null && activity instanceof MainActivity) {
      CardFragment cardFragment =
          ((MainActivity) activity).getCardStrip().getCurrentFragment();
      if (cardFragment != null) {
        Map<String, Object> values = Maps.newHashMap();
        values.put("problemId", reason);
        if (details != null) {
          values.put("problemText", details);
        }
        cardFragment.trackEvent("Report Problem", values);
      }
    }
  }

  /**
   * Opens the given URL in a browser view.
   */
  final void openUrl(String url) {
    // If no app can handle the view intent, the failure is logged and swallowed, so the caller
    // gets no signal.
    try {
      Intent openIntent =
          new Intent(Intent.ACTION_VIEW, Uri.parse(url));
      activity.startActivity(openIntent);
    } catch (ActivityNotFoundException e) {
      DebugLog.warnWithThrowable("Could not display url in web browser.", e);
    }
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    this.activity = activity;
  }

  @Override
  public void onClick(View view) {
    // The close button skips the reason lookup; any other registered view becomes a report. In
    // both cases the picker is dismissed, and for a report this happens after the next dialog is
    // shown.
    if (view != closeButton) {
      int reason = getReasonFlag(view.getId());
      if (reason == 1024) {
        showOtherProblemDialog();
      } else {
        reportNotification(reason, null);
      }
    }
    dismiss();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Requires the bundle set by newInstance; a fragment created without it has null arguments.
    notificationId = getArguments().getString("notificationId");
  }

  @Override
  public View onCreateView(
      LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.report_dialog, container);
    Dialog dialog = getDialog();
    // Must run before the dialog content is set, which DialogFragment does after onCreateView
    // returns; requesting a window feature after that throws.
    dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

    closeButton = (ImageView) view.findViewById(R.id.report_close_button);
    closeButton.setOnClickListener(this);

    TextView titleView = (TextView) view.findViewById(R.id.title_text);
    titleView.setTypeface(ScoutApplication.from(getActivity()).getMediumTypeface(getActivity()));

    // Each of these ids must also appear in getReasonFlag, or a click on it reports reason 0.
    view.findViewById(R.id.reason_flag1).setOnClickListener(this);
    view.findViewById(R.id.reason_flag32).setOnClickListener(this);
    view.findViewById(R.id.reason_flag4).setOnClickListener(this);
    view.findViewById(R.id.reason_flag64).setOnClickListener(this);
    view.findViewById(R.id.reason_flag16).setOnClickListener(this);
    view.findViewById(R.id.reason_flag128).setOnClickListener(this);
    view.findViewById(R.id.reason_other).setOnClickListener(this);

    return view;
  }
}
