/*
 * Lets the user share one card by picking from a list of share targets. ShareUtil fills listView,
 * and the ShareCallbacks methods here supply the list, the title, the URL and the description.
 * onBeforeShare dismisses this dialog, and onShare launches the intent from the parent fragment
 * with request code 2.
 */
package com.google.android.apps.scout;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.apps.scout.content.Notification;
import com.google.android.apps.scout.content.ProviderUtils;
import com.google.android.apps.scout.util.ScoutPreferences;
import com.google.android.apps.scout.util.ShareCallbacks;
import com.google.android.apps.scout.util.ShareUtil;
import com.nianticproject.scout.R;

public class ShareDialog extends DialogFragment
    implements View.OnClickListener, ShareCallbacks {
  /** The current activity. */
  private Activity activity;

  /** The list view. */
  private ListView listView;

  /** The view title. */
  private TextView titleView;

  /** The close button. */
  private ImageView closeButton;

  /** The ID of the card to share. */
  private String notificationId;

  /** Utility for sharing. */
  private ShareUtil shareUtil;

  /**
   * Creates a new instance for the given notification ID.
   */
  static ShareDialog newInstance(String notificationId) {
    // The id travels in the arguments bundle, which onCreate reads back under the same key.
    ShareDialog fragment = new ShareDialog();
    Bundle args = new Bundle();
    args.putString("notificationId", notificationId);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onBeforeShare() {
    dismiss();
  }

  @Override
  public void onShare(Intent intent) {
    // The card that opened this dialog records the result; this dialog is gone by then.
    getParentFragment().startActivityForResult(intent, 2);
  }

  @Override
  public ListView getListView() {
    return listView;
  }

  @Override
  public String getCardUrl() {
    // Fills the configured card URL format with this card's id as its first argument.
    return String.format(ScoutPreferences.getCardUrlFormat(), notificationId, "");
  }

  @Override
  public String getTitle() {
    // Looks up the notification on each call rather than caching it.
    ProviderUtils providerUtils = ScoutApplication.from(activity).getProviderUtils();
    Notification notif = providerUtils.getNotification(notificationId);
    return notif.getTitle();
  }

  @Override
  public String getDescription() {
    // The description is the card URL itself, so the shared text carries the link.
    return getCardUrl();
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    this.activity = activity;
  }

  @Override
  public void onClick(View view) {
    // Only the close button dismisses; other clicks trigger no action here.
    if (view == closeButton) {
      dismiss();
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    notificationId = getArguments().getString("notificationId");
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View result = inflater.inflate(R.layout.share_dialog, container);

    Dialog dialog = getDialog();
    // Must come before the dialog content is set, which happens after onCreateView returns.
    dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

    titleView = (TextView) result.findViewById(R.id.title_view);
    titleView.setTypeface(ScoutApplication.from(getActivity()).getMediumTypeface(getActivity()));

    listView = (ListView) result.findViewById(R.id.list_view);
    ProgressBar progressBar =
        (ProgressBar) result.findViewById(R.id.share_progress_bar);
    // The progress bar shows while the list has no items, so it stands in until the targets are
    // loaded.
    listView.setEmptyView(progressBar);

    // listView is assigned before loading starts, so getListView returns it whenever ShareUtil
    // asks. A new ShareUtil is built each time the view is created.
    shareUtil = new ShareUtil(activity);
    shareUtil.setListener(this);
    shareUtil.loadTargets();
    closeButton = (ImageView) result.findViewById(R.id.share_close_button);
    closeButton.setOnClickListener(this);
    return result;
  }
}
