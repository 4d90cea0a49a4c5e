/*
 * onPreExecute tells the listener. doInBackground calls bar.translate with the card's source
 * language and the device language. onPostExecute, back on the main thread, swaps the progress bar
 * for the close button and then reports.
 */
package com.google.android.apps.scout;

import android.os.AsyncTask;
import android.view.View;

import java.util.List;
import java.util.Locale;

/**
 * Translates the bar's card from its source language into the device language off the main
 * thread, then restores the bar and hands the title and body to the bar's listener.
 */
final class TranslateTask extends AsyncTask<Void, Void, List<String>> {
  final TranslateBar bar;

  TranslateTask(TranslateBar bar) {
    this.bar = bar;
  }

  @Override
  protected void onPreExecute() {
    if (bar.listener != null) {
      bar.listener.onTranslateStart();
    }
  }

  @Override
  protected List<String> doInBackground(Void... params) {
    // The device language is read when the task runs; the first item of the result is the title
    // and the second the body.
    return bar.translate(TranslateBar.getSourceLanguage(bar.notification, bar.category),
        Locale.getDefault().getLanguage());
  }

  @Override
  protected void onPostExecute(List<String> result) {
    bar.progressBar.setVisibility(View.GONE);
    bar.closeButton.setVisibility(View.VISIBLE);
    // Null or fewer than two items is a failure and the listener is not told; items past the
    // second are ignored.
    if (result == null || result.size() < 2) {
      // Failed: the user may try again.
      bar.translateButton.setVisibility(View.VISIBLE);
    } else if (bar.listener != null) {
      bar.listener.onTranslateResult(result.get(0), result.get(1));
    }
  }
}
