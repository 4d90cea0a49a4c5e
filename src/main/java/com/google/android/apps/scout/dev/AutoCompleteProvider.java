package com.google.android.apps.scout.dev;

/**
 * Development version of the autocomplete provider.
 */
public class AutoCompleteProvider extends com.google.android.apps.scout.autocomplete.AutoCompleteProvider {
}
