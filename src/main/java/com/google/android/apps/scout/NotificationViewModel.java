/*
 * Precomputes what a notification card displays: its category Feed looked up by feed ID, the card
 * image URL, a short description snippet and the card HTML.
 */
package com.google.android.apps.scout;

import android.text.TextUtils;

import com.google.android.apps.scout.content.Feed;
import com.google.android.apps.scout.content.Notification;
import com.google.android.apps.scout.util.UrlUtil;

final class NotificationViewModel {
    final CardAdapter owner;
    final Feed category;
    final String imageUrl;
    final String summary;
    final String html;

    NotificationViewModel(CardAdapter adapter, Notification notification) {
        owner = adapter;
        // A null or empty feed ID skips the lookup and leaves category null.
        if (!TextUtils.isEmpty(notification.getFeed())) {
            category = (Feed) adapter.cardStrip.providerUtils.getFeeds().get(notification.getFeed());
        } else {
            category = null;
        }

        // Without a category there is no image URL.
        if (category != null) {
            imageUrl = adapter.cardStrip.getCardImageUrl(notification, category);
        } else {
            imageUrl = null;
        }
        // A missing description gives an empty summary rather than null; otherwise getSnippet
        // shortens the description with 60 as its limit.
        summary = (notification.getDescription() != null ? UrlUtil.getSnippet(notification.getDescription(), 60) : "");
        // The HTML is built even when category is null.
        html = CardFragment.buildHtml(adapter.cardStrip.getContext(), category, notification);
    }
}
