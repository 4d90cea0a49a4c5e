package com.google.android.apps.scout;

import android.content.Intent;

import com.google.android.apps.scout.content.Notification;
import com.google.android.apps.scout.services.TaskService;

import java.util.List;

/**
 * Marks the second card as notified, stores it and asks the TaskService
 * to post it as a notification.
 */
final class NotificationRunnable implements Runnable {
    final MainActivity activity;
    final List notifications;

    NotificationRunnable(MainActivity mainActivity, List notifications) {
        activity = mainActivity;
        this.notifications = notifications;
    }

    /**
     * Needs at least two entries, or get(1) throws. Delivered and notified times share this one
     * timestamp.
     */
    public void run() {
        long now = System.currentTimeMillis();

        // Use the second card for notification.
        Notification cardNotification = (Notification) notifications.get(1);

        cardNotification.setDeliveredTime(now);
        // Mark this as notified.
        cardNotification.setNotifiedTime(now);

        // Saved before the service starts, so the stored card already carries both timestamps.
        activity.cardProvider.save(cardNotification);

        // Start the notification service with this notification.
        Intent serviceIntent = new Intent(activity, TaskService.class);
        // The service gets only the card id, not the card itself.
        serviceIntent.putExtra("notify_attempt", true);
        serviceIntent.putExtra("notify_with", cardNotification.getId());
        activity.startService(serviceIntent);
    }
}
