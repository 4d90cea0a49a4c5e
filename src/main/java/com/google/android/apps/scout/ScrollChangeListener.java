/*
 * Implementers supply all three callbacks, even when they only need one.
 */
package com.google.android.apps.scout;

/**
 * Implementers receive the scroll changes of an ExtendedScrollView, and its arrivals at the top and
 * at the bottom.
 */
interface ScrollChangeListener {
    void onScrollChanged();
    void onScrolledToTop();
    void onScrolledToBottom();
}
