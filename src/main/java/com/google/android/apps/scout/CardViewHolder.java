/*
 * Base RecyclerView holder for cards that keeps a link to its CardAdapter, where register and
 * unregister add or remove it from the adapter's cardHolders collection, and subclasses override
 * the empty hooks.
 */
package com.google.android.apps.scout;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Base card holder; bind, onShow, hideImage and showImage do nothing unless overridden.
 */
public class CardViewHolder extends RecyclerView.ViewHolder {
    final CardAdapter owner;

    public CardViewHolder(CardAdapter adapter, View itemView) {
        super(itemView);
        owner = adapter;
    }

    public void bind(int position) {
    }

    public void register() {
        owner.cardHolders.add(this);
    }

    public void unregister() {
        owner.cardHolders.remove(this);
    }

    public void onShow() {
    }

    public void hideImage() {
    }

    public void showImage() {
    }
}
