package com.google.android.apps.scout;

import android.view.View;

final class LoadingClickListener implements View.OnClickListener {
    final LoadingViewHolder holder;

    LoadingClickListener(LoadingViewHolder holder2) {
        holder = holder2;
    }

    @Override
    public void onClick(View v) {
        // Retry sends the same load-more request that binding the loading slot sends.
        CardStrip.sendLoadMore(holder.owner2.cardStrip.getContext());
    }
}
