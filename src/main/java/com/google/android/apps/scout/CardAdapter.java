/*
 * Feeds a RecyclerView with one card per notification followed by trailing filler items, whose
 * kind (spacer, load-more card or load-more error card) depends on flags read from the owning
 * CardStrip on every call. Notifications live in an ordered list, and a map keyed by notification
 * id holds a NotificationViewModel built for each one. addNotifications and replaceNotification
 * fill both, and reset empties both. RecyclerView callbacks are forwarded to public create, bind,
 * attach and detach methods, and attach and detach drive each holder's register and unregister.
 * The load, show and hide image methods broadcast to every holder in cardHolders.
 */
package com.google.android.apps.scout;

import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.apps.scout.content.Notification;
import com.google.common.collect.Maps;
import com.nianticproject.scout.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class CardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Supplies the display width, the minimum card width and the load-more flags that decide the
     * item count and the view types.
     */
    final CardStrip cardStrip;

    /**
     * Cards in display order; an adapter position i below the list size shows notification i.
     */
    List<Notification> notifications = new ArrayList<Notification>();

    /**
     * Every holder here receives the onShow, showImage and hideImage fan-out below.
     */
    Set<CardViewHolder> cardHolders = com.google.common.collect.Sets.newHashSet();

    /**
     * Keyed by notification id; a duplicate id in an added batch overwrites the earlier entry
     * here, while the list keeps both.
     */
    Map<String, NotificationViewModel> notificationInfos = Maps.newHashMap();

    CardAdapter(CardStrip cardStrip) {
        this.cardStrip = cardStrip;
    }

    /**
     * Linear scan comparing ids with equals; returns the first match, or -1 when no card has that
     * id, so an empty list always gives -1.
     */
    public int indexOfId(String notificationId) {
        for (int i = 0; i < notifications.size(); i++) {
            if (notifications.get(i).getId().equals(notificationId)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCardHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast relies on createCardHolder producing a CardViewHolder for every view type this
        // adapter reports.
        bindCardHolder((CardViewHolder) holder, position);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        attachCardHolder((CardViewHolder) holder);
    }

    @Override
    public int getItemViewType(int position) {
        // Type codes are shared with createCardHolder and getItemId: 0 card, 1 spacer, 2
        // load-more, 3 load-more error; only positions at or past the list end read the CardStrip
        // flags.
        if (position < notifications.size()) {
            // Display a notification card.
            return 0;
        } else {
            // Display a load more card.
            if (cardStrip.loadMoreEnabled) {
                if (cardStrip.loadMoreError) {
                    return 3;
                } else {
                    return 2;
                }
            } else {
                // Display a spacer.
                return 1;
            }
        }
    }

    @Override
    public int getItemCount() {
        // With load more on, the count comes from how many minimum-width cards fit the display:
        // width 1080 and minCardWidth 300 give 1080/300 = 3 by integer division, so an empty list
        // yields max(1, 4) = 4 load-more items and five cards yield 5 + max(1, 2) = 7. With it
        // off, a single spacer follows the cards, e.g. 5 + 1 = 6.
        if (cardStrip.loadMoreEnabled) {
            if (notifications.isEmpty()) {
                return Math.max(1, cardStrip.display.getWidth()
                        / cardStrip.minCardWidth + 1);
            } else {
                return notifications.size() + Math.max(1, cardStrip.display.getWidth()
                        / cardStrip.minCardWidth - 1);
            }
        } else {
            return notifications.size() + 1;
        }
    }

    public void replaceNotification(Notification notification) {
        // Unknown ids are ignored; a match swaps the list entry, rebuilds its view model so the
        // map stays in step, and notifies only that position.
        int index = indexOfId(notification.getId());
        if (index >= 0) {
            notifications.set(index, notification);
            notificationInfos.put(
                    notification.getId(), new NotificationViewModel(this, notification));
            notifyItemChanged(index);
        }
    }

    public void addNotifications(List<Notification> addedNotifications) {
        // Appends after the existing cards and reports the whole data set changed, so every
        // visible item, fillers included, is rebound.
        notifications.addAll(addedNotifications);
        for (Notification notification : addedNotifications) {
            notificationInfos.put(
                    notification.getId(), new NotificationViewModel(this, notification));
        }
        notifyDataSetChanged();
    }

    /**
     * Attaches a bound card view holder to this container.
     */
    public void attachCardHolder(CardViewHolder cardHolder) {
        // Calls the base adapter first, then register on the holder; detachCardHolder undoes this
        // with unregister.
        super.onViewAttachedToWindow(cardHolder);
        cardHolder.register();
    }

    @Override
    public long getItemId(int position) {
        // Ids follow the view type of the position: a card hashes its notification id, so it keeps
        // its id when it moves, while fillers hash a type prefix.
        switch (getItemViewType(position)) {
            case 0:
                return notifications.get(position).getId().hashCode();
            case 1:
                // Filler ids include the position so each filler slot gets its own id.
                return ("SPACER:" + position).hashCode();
            case 2:
                return ("LOAD_MORE:" + position).hashCode();
            case 3:
                return ("LOAD_MORE_ERROR:" + position).hashCode();
            default:
                // Unreachable, since getItemViewType returns only the four codes above.
                return 0;
        }
    }

    /**
     * Bind an existing card holder to a position.
     */
    public void bindCardHolder(CardViewHolder cardHolder, int position) {
        cardHolder.bind(position);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        detachCardHolder((CardViewHolder) holder);
    }

    /**
     * Detaches a bound card view holder.
     */
    public void detachCardHolder(CardViewHolder cardHolder) {
        // Mirrors attachCardHolder; after unregister a NotificationCardHolder drops its bitmap and
        // collapses.
        super.onViewDetachedFromWindow(cardHolder);
        cardHolder.unregister();
    }

    /**
     * Creates a new card holder for the view.
     */
    public CardViewHolder createCardHolder(ViewGroup parent, int viewType) {
        CardViewHolder cardHolder = null;
        View view;
        // Types 0 to 3 from getItemViewType each get their own holder; any other value returns
        // null.
        switch (viewType) {
            case 0:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.notification_card, parent, false);
                // setClipToOutline exists from API 21 (Lollipop), so older devices draw the badge
                // unclipped.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    view.findViewById(R.id.card_badge)
                            .setClipToOutline(true);
                }
                // Raises the body view above its siblings in the card layout so it draws on top of
                // overlapping children.
                view.findViewById(R.id.card_body).bringToFront();
                cardHolder = new NotificationCardHolder(this, view);
                break;
            case 1:
                view = new LinearLayout(parent.getContext());
                // Spacer width is the display width minus minCardWidth, so the last card plus the
                // spacer span exactly one display width, e.g. 300 + 780 = 1080.
                view.setLayoutParams(new RecyclerView.LayoutParams(
                        cardStrip.display.getWidth()
                                - cardStrip.minCardWidth, RecyclerView.LayoutParams.MATCH_PARENT));
                cardHolder = new CardViewHolder(this, view);
                break;
            case 2:
                // Types 2 and 3 inflate the same layout and differ only in the error flag passed
                // to LoadingViewHolder.
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.load_more_card, parent, false);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    view.setClipToOutline(true);
                }
                cardHolder = new LoadingViewHolder(this, view, false);
                break;
            case 3:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.load_more_card, parent, false);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    view.setClipToOutline(true);
                }
                cardHolder = new LoadingViewHolder(this, view, true);
                break;
        }
        return cardHolder;
    }

    /**
     * Removes all notifications from the container.
     */
    public void reset() {
        // Only the cards are removed; the trailing filler items stay.
        int countBefore = notifications.size();
        notifications.clear();
        notificationInfos.clear();
        // Only positions 0 to countBefore - 1 are reported removed, matching the cards cleared
        // above.
        notifyItemRangeRemoved(0, countBefore);
    }

    /**
     * Notifies the card holders that the strip is shown.
     */
    public void loadCardImages() {
        // cardHolders is a HashSet, so holders are notified in no defined order.
        for (CardViewHolder cardHolder : cardHolders) {
            cardHolder.onShow();
        }
    }

    /**
     * Show the previously hidden card image.
     */
    public void showCardImages() {
        for (CardViewHolder cardHolder : cardHolders) {
            cardHolder.showImage();
        }
    }

    /**
     * Hide the current image.
     */
    public void hideCardImages() {
        for (CardViewHolder cardHolder : cardHolders) {
            cardHolder.hideImage();
        }
    }
}
