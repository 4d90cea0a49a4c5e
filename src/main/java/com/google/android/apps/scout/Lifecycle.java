package com.google.android.apps.scout;

/**
 * Implementers receive start, stop and release calls.
 */
interface Lifecycle {
    void onStart2();
    void onStop2();
    void onRelease();
}
