package com.google.android.apps.scout;

/**
 * Listener for events of the CardStrip.
 */
public interface CardStripListener {
    /**
     * Called when the strip appears; onHide is its counterpart.
     */
    void onShow();

    void setLoading(boolean loading);

    void onHide();
}
