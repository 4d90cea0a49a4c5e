package com.google.android.apps.scout.util;

/**
 * An enumeration of possible SCO states.
 */
enum ScoState {
    /**
     * The listeners shown set READY, NOT_SUPPORTED and NOT_AVAILABLE, and test for ATTEMPTING.
     */
    UNKNOWN,
    NOT_SUPPORTED,
    NOT_AVAILABLE,
    DISCONNECTED,
    ATTEMPTING,
    PENDING,
    TIMED_OUT,
    READY
}
