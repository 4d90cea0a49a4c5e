/*
 * Loads the subscribed feeds in the background and then, on the main thread, rebuilds the
 * selector's category container with one clickable row per feed. Rows come from a CategoryAdapter
 * but are added as plain child views, each tagged with its Feed so FilterClickListener can tell
 * which category was tapped.
 */
package com.google.android.apps.scout;

import android.os.AsyncTask;
import android.view.View;

import com.google.android.apps.scout.content.Feed;

import java.util.Map;

final class LoadCategoriesTask extends AsyncTask {
    final FilterSelector selector;

    LoadCategoriesTask(FilterSelector selector) {
        super();
        this.selector = selector;
    }

    protected Map<String, Feed> loadCategories(Void ... params) {
        // Stays null if the provider throws, and showCategories then skips the rebuild.
        Map<String, Feed> all = null;
        try {
            DebugLog.debug("Loading categories");
            all = selector.providerUtils.getSubscribedFeeds();
        } catch (Exception e) {
            DebugLog.warnWithThrowable("Exception while loading categories.", e);
        }

        return all;
    }

    protected void showCategories(Map<String, Feed> categories) {
        if (categories == null) {
            return;
        }
        int numItems = categories.size();
        DebugLog.debug("Loaded " + numItems + " categories.");
        // While the selector flags a refresh as needed, the loaded result is dropped and the
        // existing rows stay.
        if (!selector.refreshNeeded) {
            try {
                CategoryAdapter adapter = new CategoryAdapter(selector, selector.getContext(), categories.values());
                selector.categoryContainer.removeAllViews();
                int i = 0;
                while (i < adapter.getCount()) {
                    // Passing null as convertView makes the adapter inflate a new row each time,
                    // since these rows are never recycled.
                    View view = adapter.getView(i, null, selector.categoryContainer);
                    view.setOnClickListener(selector.clickListener);
                    view.setTag(adapter.getItem(i));
                    selector.categoryContainer.addView(view);
                    ++i;
                }
            } catch (IllegalArgumentException e) {
            }
        }

    }

    @Override
    protected Object doInBackground(Object[] params) {
        return (this.loadCategories());
    }

    @Override
    protected void onPostExecute(Object result) {
        this.showCategories((Map<String, Feed>) result);
    }
}
