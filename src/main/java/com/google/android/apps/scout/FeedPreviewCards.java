/*
 * List adapter over a private copy of Notification objects. setNotifications replaces the copy and
 * redraws the list, and getView fills one row per card. Each row gets the card's title and a
 * detail line chosen by listType. Its thumbnail url is worked out from the card's media and feed,
 * then loaded through ImageLoader. The ProviderUtils store is used only to look up a card's feed
 * for that url.
 */
package com.google.android.apps.scout;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.apps.scout.content.Notification;
import com.google.android.apps.scout.content.ProviderUtils;
import com.google.android.apps.scout.util.ThumbnailCache;
import com.nianticproject.scout.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Cards as list rows: image, title and, by list type, when the card was saved or how far it is.
 */
public class FeedPreviewCards extends BaseAdapter {

  private final Context context;
  private final ImageLoader loader;
  private final ListType listType;
  private final ProviderUtils store;
  /**
   * Starts empty, so the adapter reports zero rows until setNotifications is first called.
   */
  private List<Notification> notifications = new ArrayList<Notification>();

  public FeedPreviewCards(Context context, ImageLoader loader, ListType listType) {
    this.context = context;
    this.loader = loader;
    this.listType = listType;
    this.store = ScoutApplication.from(context).getProviderUtils();
  }

  public void setNotifications(Collection<Notification> notifications) {
    // The list is copied, so later changes to the caller's collection do not affect the rows until
    // the next setNotifications call.
    this.notifications = new ArrayList<Notification>(notifications);
    notifyDataSetChanged();
  }

  @Override
  public int getCount() {
    return notifications.size();
  }

  @Override
  public Object getItem(int position) {
    return notifications.get(position);
  }

  @Override
  public long getItemId(int position) {
    // Ids are just row positions, so the same id can name a different card after setNotifications.
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View row = convertView;
    // A recycled row is reused as it is; a new row is inflated only when none is given.
    if (row == null) {
      row = LayoutInflater.from(context).inflate(R.layout.previewcard, parent, false);
    }
    Notification notification = notifications.get(position);
    ((TextView) row.findViewById(R.id.previewtitle)).setText(notification.getTitle());
    TextView detail = (TextView) row.findViewById(R.id.previewdetail);
    // In DISTANCE lists the weight is rounded to a whole number for the string, e.g. 152.6 becomes
    // 153.
    if (listType == ListType.DISTANCE) {
      // The weight holds the distance in metres.
      detail.setText(context.getString(R.string.preview_distance,
          Math.round(notification.getWeight())));
    } else if (notification.getSaved() > 0) {
      // Only a saved time above zero is shown, relative to now; zero or less counts as never
      // saved.
      detail.setText(DateUtils.getRelativeTimeSpanString(notification.getSaved()));
    } else {
      // Cleared explicitly because a recycled row may still hold another card's text.
      detail.setText("");
    }
    // ThumbnailCache chooses the url from the card's media and from the feed the store returns for
    // the card; ImageLoader blanks the view if that url is null.
    loader.load(ThumbnailCache.findImageUrl(notification.getMedia(),
        store.getFeed(notification.getFeed())), (ImageView) row.findViewById(R.id.previewimage));
    return row;
  }
}
