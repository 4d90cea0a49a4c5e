/*
 * Binds the placeholder cards that follow the notification cards in the adapter. Depending on
 * showProgress, the first placeholder either shows a retry footer or requests more cards and shows
 * a progress bar. Later placeholders only show a thumbnail.
 */
package com.google.android.apps.scout;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.nianticproject.scout.R;

public final class LoadingViewHolder extends CardViewHolder {
    final CardAdapter adapter;
    final boolean showProgress;
    private final ProgressBar progressBar;
    private final LinearLayout footerContainer;
    private final ImageView thumbnail;

    public LoadingViewHolder(CardAdapter adapter, View view, boolean showProgress) {
        super(adapter, view);
        this.adapter = adapter;
        this.showProgress = showProgress;
        progressBar = (ProgressBar) view.findViewById(R.id.progress);
        footerContainer = (LinearLayout) view.findViewById(R.id.retry_container);
        thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
    }

    @Override
    public void bind(int position) {
        super.bind(position);
        // Index among the placeholders: notifications fill positions 0 to size-1, so with 5
        // notifications position 5 gives 0 and position 6 gives 1.
        int localIndex = position - adapter.notifications.size();
        itemView.findViewById(R.id.card_background).setBackgroundColor(adapter.cardStrip.loadingCardColor);
        if (localIndex == 0) {
            thumbnail.setVisibility(View.GONE);
            // When showProgress is true, the footer with its retry click replaces the bar. When it
            // is false, binding itself sends the load request.
            if (showProgress) {
                progressBar.setVisibility(View.GONE);
                footerContainer.setVisibility(View.VISIBLE);
                footerContainer.setOnClickListener(new LoadingClickListener(this));
            } else {
                CardStrip.sendLoadMore(adapter.cardStrip.getContext());
                progressBar.setVisibility(View.VISIBLE);
                footerContainer.setVisibility(View.GONE);
            }
        } else {
            footerContainer.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            thumbnail.setVisibility(View.VISIBLE);
        }

    }
}
