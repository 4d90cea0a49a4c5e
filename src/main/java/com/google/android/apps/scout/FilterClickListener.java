/*
 * Routes clicks in the filter selector to its FilterListener. The recommended, saved and recent
 * views, and any tagged category view, are marked selected and reported as a category choice. The
 * browse and info views trigger edit and manage instead.
 */
package com.google.android.apps.scout;

import android.view.View;

import com.google.android.apps.scout.content.Feed;
import com.google.android.apps.scout.content.FilterType;

final class FilterClickListener implements View.OnClickListener {
    final FilterSelector selector;

    FilterClickListener(FilterSelector selector) {
        this.selector = selector;
    }

    @Override
    public void onClick(View view) {
        // With no listener set, clicks do nothing, and no view is marked selected.
        if (selector.filterListener != null) {
            if (view == selector.recommendedView) {
                selector.selectView(view);
                selector.filterListener.onCategorySelected(FilterType.RECOMMENDED, null);
            } else if (view == selector.savedView) {
                selector.selectView(view);
                selector.filterListener.onCategorySelected(FilterType.SAVED, null);
            } else if (view == selector.recentView) {
                selector.selectView(view);
                selector.filterListener.onCategorySelected(FilterType.RECENT, null);
            } else if (view == selector.browseView) {
                selector.filterListener.onEdit();
            } else if (view == selector.infoView) {
                selector.filterListener.onManage();
            } else if (view.getTag() != null) {
                selector.selectView(view);
                selector.filterListener.onCategorySelected(FilterType.CATEGORY, ((Feed) view.getTag()).getFeedId());
            }
        }
    }
}
