/*
 * Supplies a ViewPager with one CardFragment per notification plus a final load-more page when
 * load more is enabled. Each card fragment carries the notification's id and JSON form in its
 * arguments, and getItemPosition maps an existing fragment back to its notification's current
 * index by id. A SparseArray tracks the fragment instantiated at each position so callers can
 * reach it through getFragment.
 */
package com.google.android.apps.scout;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.google.android.apps.scout.content.Notification;
import com.google.common.collect.Lists;

import java.util.List;

import org.json.JSONException;

final class NotificationPagerAdapter extends FragmentStatePagerAdapter {
    final CardStrip cardStrip;

    public List<Notification> notifications = Lists.newArrayList();

    /**
     * Filled by instantiateItem and emptied per position by destroyItem; getFragment returns null
     * for a position that has no instantiated fragment.
     */
    private SparseArray<Fragment> fragments = new SparseArray<>();

    public NotificationPagerAdapter(CardStrip cardStrip, FragmentManager fragmentManager) {
        super(fragmentManager);
        this.cardStrip = cardStrip;
    }

    public int indexOfId(String notificationId) {
        for (int i = 0; i < notifications.size(); i++) {
            if (notifications.get(i).getId().equals(notificationId)) {
                return i;
            }
        }
        return -1;
    }

    public Fragment getFragment(int position) {
        return fragments.get(position);
    }

    public void clearNotifications() {
        notifications.clear();
        notifyDataSetChanged();
    }

    public void replaceNotification(Notification notification) {
        final int index = indexOfId(notification.getId());
        if (index >= 0) {
            // No change notification is sent, so pages already built keep the arguments they were
            // created with.
            notifications.set(index, notification);
        }
    }

    public void addNotifications(List<Notification> addedNotifications) {
        notifications.addAll(addedNotifications);
        notifyDataSetChanged();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The entry is dropped before the base call, so it goes even when that call throws
        // IllegalStateException, which is logged rather than rethrown.
        fragments.remove(position);
        try {
            super.destroyItem(container, position, object);
        } catch (IllegalStateException e) {
            DebugLog.warnWithTagAndThrowable("strip", "Unable to remove fragment.", e);
        }
    }

    @Override
    public int getCount() {
        return cardStrip.loadMoreEnabled ? notifications.size() + 1 : notifications.size();
    }

    @Override
    public Fragment getItem(int position) {
        // The index just past the cards is the load-more page, built with the strip's current
        // error flag.
        if (position == notifications.size()) {
            return CardStrip.LoadMoreCardFragment.newInstance(cardStrip.loadMoreError);
        }

        Bundle args = new Bundle();
        try {
            // The id is stored before toJson runs, so a JSONException still leaves a fragment with
            // its id but no notification JSON.
            args.putString("notificationId", notifications.get(position).getId());
            args.putString("notification", notifications.get(position).toJson().toString());
        } catch (JSONException e) {
            DebugLog.warnWithTagAndThrowable("strip", "Unexpected json exception.", e);
        }

        CardFragment fragment = new CardFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getItemPosition(Object item) {
        // A card fragment whose id is still listed stays, moved to that id's current index; any
        // other fragment, load-more pages included, gets POSITION_NONE, so the pager removes it
        // and builds the page again when needed.
        if (item instanceof CardFragment) {
            CardFragment fragment = (CardFragment) item;
            int position = indexOfId(fragment.getNotificationId());
            return (position >= 0) ? position : POSITION_NONE;
        } else {
            return POSITION_NONE;
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) (super.instantiateItem(container, position));
        fragments.put(position, fragment);
        return fragment;
    }

    @Override
    public Parcelable saveState() {
        // Returning null means the pager keeps no saved fragment state for this adapter.
        return null;
    }
}
