package com.google.android.apps.scout.util;

/**
 * A callback interface for hearing about SCO events.
 */
public interface ScoCallback {
    /**
     * Carries no data, so a listener must read any SCO state it needs on its own.
     */
    public void onScoEvent();
}
