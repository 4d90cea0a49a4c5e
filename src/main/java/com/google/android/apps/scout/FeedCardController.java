/*
 * Fills a card view from one Feed: its name goes into the title, its icon url goes to ImageLoader,
 * and the checkbox shows the given subscription state. The controller listens to that checkbox and
 * forwards each change, keyed by the feed's id, to SubscriptionAdapter.setSubscribed.
 */
package com.google.android.apps.scout;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.apps.scout.content.Feed;

import com.nianticproject.scout.R;

/**
 * The subscription card of a feed preview: the feed's icon and name and a subscribe toggle whose
 * changes go with the lists' pending subscription changes.
 */
public class FeedCardController implements CompoundButton.OnCheckedChangeListener {

  private final Feed feed;

  public FeedCardController(FragmentActivity activity, Feed feed, View cardContainer,
      boolean showToggle, boolean isSubscribed, ImageLoader imageLoader) {
    this.feed = feed;
    // A null feed hides the whole card and returns before the listener is attached, so
    // onCheckedChanged never runs without a feed.
    if (feed == null) {
      cardContainer.setVisibility(View.GONE);
      return;
    }
    ((TextView) cardContainer.findViewById(R.id.cardtitle)).setText(feed.getName());
    imageLoader.load(feed.getIconUrl(), (ImageView) cardContainer.findViewById(R.id.cardicon));
    CheckBox toggle = (CheckBox) cardContainer.findViewById(R.id.cardsubscribed);
    toggle.setVisibility(showToggle ? View.VISIBLE : View.GONE);
    // The checkbox is checked before the listener is attached, so setting the initial state does
    // not record a subscription change.
    toggle.setChecked(isSubscribed);
    toggle.setOnCheckedChangeListener(this);
  }

  @Override
  public void onCheckedChanged(CompoundButton button, boolean checked) {
    // Every flip records the new state for this feed's id, whether the toggle is visible or not.
    SubscriptionAdapter.setSubscribed(feed.getFeedId(), checked);
  }
}
