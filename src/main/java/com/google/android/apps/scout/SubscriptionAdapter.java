/*
 * Keeps static state shared by every instance: selection, the feeds highlighted in the lists, and
 * the pending subscribed and unsubscribed sets with the unsynced flag. getView draws each row from
 * both, and a checkbox change goes straight into the pending sets. saveChanges folds these into
 * the stored selected and deselected feeds and sets unsynced, and syncChanges consumes that flag
 * once and sends a sync. The pending sets and unsynced are guarded by the subscribed lock,
 * selection by its own.
 */
package com.google.android.apps.scout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.apps.scout.content.Feed;
import com.google.android.apps.scout.util.ScoutPreferences;
import com.nianticproject.scout.R;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Rows of categories or feeds: icon, name and, where the row layout has one, a subscribe toggle.
 * Toggles are kept as pending changes shared by all lists until saveChanges stores them as the
 * feed selection, which the next sync sends to the server.
 */
public class SubscriptionAdapter extends ArrayAdapter<Feed> {

  /**
   * setSubscribed keeps a feed id in at most one of these two sets.
   */
  private static final Set<String> subscribed = new HashSet<String>();
  private static final Set<String> unsubscribed = new HashSet<String>();
  /** Feeds picked in the lists, by id, kept while the lists are rebuilt. */
  private static final Map<String, Boolean> selection = new HashMap<String, Boolean>();
  /**
   * Set by saveChanges and cleared by syncChanges, so one sync follows any number of saves.
   */
  private static boolean unsynced = false;

  private final int layout;
  private final ImageLoader imageLoader;

  public SubscriptionAdapter(Context context, int layout, ImageLoader imageLoader) {
    super(context, layout);
    this.layout = layout;
    this.imageLoader = imageLoader;
  }

  public void setFeeds(List<Feed> feeds) {
    // The list sees one change, not one per add; ArrayAdapter's notifyDataSetChanged turns
    // automatic notification back on.
    setNotifyOnChange(false);
    clear();
    for (Feed feed : feeds) {
      add(feed);
    }
    notifyDataSetChanged();
  }

  public void setItemSelected(int position, boolean selected) {
    synchronized (selection) {
      // Keyed by feed id, not position, so the pick survives setFeeds and shows in every list with
      // that feed; false and a missing entry look the same.
      selection.put(getItem(position).getFeedId(), selected);
    }
    notifyDataSetChanged();
  }

  /** Drops the picks of the feeds of one category. */
  public static void clearCategorySelection(Context context, String categoryId) {
    // Walks every known feed, since selection holds only ids and the category is read from each
    // Feed.
    Map<String, Feed> feeds = ScoutApplication.from(context).getProviderUtils().getFeeds();
    synchronized (selection) {
      for (Feed feed : feeds.values()) {
        // categoryId must not be null; feeds with a null category are skipped.
        if (categoryId.equals(feed.getCategory())) {
          selection.remove(feed.getFeedId());
        }
      }
    }
  }

  /** Subscribed: a pending toggle, else the stored selection, else the feed's default. */
  static boolean isSubscribed(Context context, Feed feed) {
    String id = feed.getFeedId();
    synchronized (subscribed) {
      // Pending toggles win, so the checkbox reflects a change that is not yet saved.
      if (subscribed.contains(id)) {
        return true;
      }
      if (unsubscribed.contains(id)) {
        return false;
      }
    }
    // Stored selection beats deselection: a feed that is off by default but in the selected set
    // shows subscribed, and one in neither set follows its default.
    if (ScoutPreferences.getSelectedFeeds(context).contains(id)) {
      return true;
    }
    return !ScoutPreferences.getDeselectedFeeds(context).contains(id)
        && !feed.isUnsubscribedByDefault();
  }

  static void setSubscribed(String feedId, boolean subscribe) {
    synchronized (subscribed) {
      if (subscribe) {
        subscribed.add(feedId);
        unsubscribed.remove(feedId);
      } else {
        unsubscribed.add(feedId);
        subscribed.remove(feedId);
      }
    }
  }

  /**
   * Stores the pending toggles in the feed selection, marked as not yet sent.
   */
  public static void saveChanges(Context context) {
    synchronized (subscribed) {
      // With nothing pending, the preferences are untouched and unsynced keeps its value.
      if (subscribed.isEmpty() && unsubscribed.isEmpty()) {
        return;
      }
      Set<String> selected = ScoutPreferences.getSelectedFeeds(context);
      Set<String> deselected = ScoutPreferences.getDeselectedFeeds(context);
      // A subscribed id ends up in selected and out of deselected; an unsubscribed id the reverse.
      selected.addAll(subscribed);
      selected.removeAll(unsubscribed);
      deselected.addAll(unsubscribed);
      deselected.removeAll(subscribed);
      ScoutPreferences.setFeedSelection(context, selected, deselected, true);
      // Once cleared, isSubscribed falls through to the stored sets, which now give the same
      // answer.
      subscribed.clear();
      unsubscribed.clear();
      unsynced = true;
    }
  }

  /**
   * Starts a sync when saved changes have not been sent yet.
   */
  public static void syncChanges(Context context) {
    synchronized (subscribed) {
      if (!unsynced) {
        return;
      }
      // The flag is taken under the lock but the sync is sent outside it, so two callers never
      // both send for one save.
      unsynced = false;
    }
    InterestsFragment.sendSync(context);
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    // Rows are recycled, so every value below is set on every row, activated false included.
    View row = convertView;
    if (row == null) {
      row = LayoutInflater.from(getContext()).inflate(layout, parent, false);
    }
    final Feed feed = getItem(position);
    ((TextView) row.findViewById(R.id.rowtitle)).setText(feed.getName());
    imageLoader.load(feed.getIconUrl(), (ImageView) row.findViewById(R.id.rowicon));
    Boolean selected;
    synchronized (selection) {
      selected = selection.get(feed.getFeedId());
    }
    row.setActivated(selected != null && selected);

    CheckBox toggle = (CheckBox) row.findViewById(R.id.rowsubscribed);
    if (toggle != null) {
      // Removed first, or setChecked on a recycled row would record the new row's state as a
      // toggle for the old row's feed.
      toggle.setOnCheckedChangeListener(null);
      toggle.setChecked(isSubscribed(getContext(), feed));
      toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton button, boolean checked) {
          setSubscribed(feed.getFeedId(), checked);
        }
      });
    }
    return row;
  }
}
