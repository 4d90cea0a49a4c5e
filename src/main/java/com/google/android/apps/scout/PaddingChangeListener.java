package com.google.android.apps.scout;

import android.graphics.Rect;

/**
 * Listener for padding change events.
 */
public interface PaddingChangeListener {
    /**
     * Receives the padding as a Rect holding its left, top, right and bottom values.
     */
    void onPaddingChanged(Rect totalPadding);
}
