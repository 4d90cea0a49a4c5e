package com.google.android.apps.scout;

import com.google.android.apps.scout.content.Notification;

/**
 * Listener for notifications events.
 */
public interface NotificationSelectListener {
    /**
     * Called when a notification is selected.
     * 
     * @param notification when null, no new notification is selected.
     */
    void onNotificationSelected(Notification notification);
}
