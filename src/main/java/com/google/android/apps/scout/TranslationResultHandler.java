/*
 * Applies a finished translation to the card. A non-null title or body replaces the shown text,
 * and a new body also hides the preview image. The action is then logged, the translation time
 * stamped and the notification refreshed.
 */
package com.google.android.apps.scout;

import android.view.View;

import com.google.android.apps.scout.util.ThumbnailCache;

final class TranslationResultHandler implements TranslateListener {

  final CardFragment fragment;

  TranslationResultHandler(CardFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onTranslateStart() {
  }

  @Override
  public void onTranslateResult(String title, String body) {
    if (title != null) {
      fragment.titleView.setText(title);
    }

    if (body != null) {
      ThumbnailCache.loadHtml(fragment.bodyWebView, body);
      fragment.previewImage.setVisibility(View.INVISIBLE);
    }

    // Log the action and record when the card was translated.
    fragment.logCardAction("Translate", true);
    fragment.notification.setTranslated(System.currentTimeMillis());
    fragment.refreshNotification(false, false);
  }
}
