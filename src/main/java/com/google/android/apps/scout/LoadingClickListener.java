/*
 * Retry handler for the loading footer: a tap asks the card strip to load more cards, using the
 * strip's context.
 */
package com.google.android.apps.scout;

import android.view.View;

final class LoadingClickListener implements View.OnClickListener {
    final LoadingViewHolder holder;

    LoadingClickListener(LoadingViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        CardStrip.sendLoadMore(holder.adapter.cardStrip.getContext());
    }
}
