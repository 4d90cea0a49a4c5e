/*
 * Returns true for every long press, which marks the event as handled so the view runs no default
 * long-press action.
 */
package com.google.android.apps.scout;

import android.view.View;

/**
 * Consumes long presses on the card body, so the web view starts no text selection.
 */
final class BodyLongClickListener implements View.OnLongClickListener {
  final CardFragment fragment;

  BodyLongClickListener(CardFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public boolean onLongClick(View view) {
    return true;
  }
}
