/*
 * Carries either the underlying failure or a message for errors raised by
 * TranslationClient.translate.
 */
package com.google.android.apps.scout.util;

/**
 * Exception used for fieldtrip translate requests
 */
public final class TranslationException extends Exception {

  public TranslationException(Exception e) {
    super(e);
  }

  public TranslationException(String errorString) {
    super(errorString);
  }
}
