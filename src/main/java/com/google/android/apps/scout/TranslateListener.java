/*
 * TranslateTask calls both methods on the main thread; the result comes only after a successful
 * translation.
 */
package com.google.android.apps.scout;

/**
 * Receives the state changes of a TranslateBar. A part that could not be translated is null.
 */
interface TranslateListener {
  void onTranslateStart();

  void onTranslateResult(String title, String body);
}
