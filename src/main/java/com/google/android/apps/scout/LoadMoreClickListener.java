/*
 * Click handler that asks CardStrip to load more notifications, passing the activity the load-more
 * fragment is attached to.
 */
package com.google.android.apps.scout;

import android.view.View;

final class LoadMoreClickListener implements View.OnClickListener {
    final CardStrip.LoadMoreCardFragment fragment;

    LoadMoreClickListener(CardStrip.LoadMoreCardFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        CardStrip.sendLoadMore(fragment.getActivity());
    }
}
