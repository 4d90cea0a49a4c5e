/*
 * Card notifications share one id and are told apart by the card id as tag, so each card has its
 * own slot and posting a card again replaces it. Card images come from an in-memory cache that
 * downloadBitmaps fills, so showNotification can usually attach a picture without a fetch. The
 * snooze state is an end time in ScoutPreferences, written by snooze and resume and read by
 * isSnoozed. Action buttons carry PendingIntents for TaskService, IntentReceiver or a READ_STOP
 * broadcast.
 */
package com.google.android.apps.scout.util;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.text.TextUtils;
import android.util.LruCache;

import com.google.android.apps.scout.DebugLog;
import com.google.android.apps.scout.IntentReceiver;
import com.google.android.apps.scout.content.Notification;
import com.google.android.apps.scout.services.TaskService;
import com.nianticproject.scout.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.List;

/**
 * Posts the status-bar notifications: one per card (with the actions TaskService handles), the
 * snoozed notice with its resume action, and the ongoing read-aloud progress. Also keeps the
 * snooze state and the quiet-hours times (22:00 to 07:00, as AppUtils.isQuietHours).
 */
public final class NotificationHelper {

    /** Sounds of the "ringtone" setting, in the order of its entries. */
    public static final int[] SOUND_RESOURCE_IDS = {
            R.raw.notify_chime, R.raw.notify_ding, R.raw.notify_pop};

    static final int CARD_NOTIFICATION_ID = 1;
    static final int SNOOZED_NOTIFICATION_ID = 2;
    static final int PROGRESS_NOTIFICATION_ID = 3;

    /**
     * Milliseconds: no delay, 200 on, 100 off, 200 on.
     */
    private static final long[] VIBRATE_PATTERN = {0, 200, 100, 200};

    /** Card images fetched for notifications, by card id. */
    private static final LruCache<String, Bitmap> bitmaps = new LruCache<String, Bitmap>(8);

    private NotificationHelper() {
    }

    /** Uri carrying the card id, set as the data of the action intents. */
    static Uri cardUri(String cardId) {
        // The format gets the card id and an empty second argument, so the uri differs per card.
        return Uri.parse(String.format(ScoutPreferences.getCardUrlFormat(), cardId, ""));
    }

    /**
     * Every call uses request code 0, so two PendingIntents are the same unless their action or
     * data differ; the card uri keeps the actions of different cards apart, and
     * FLAG_UPDATE_CURRENT refreshes a matching one. With a null cardId, as for DISMISS_UNREAD, all
     * cards share one intent.
     */
    private static PendingIntent taskIntent(Context context, String action, String cardId) {
        Intent intent = new Intent(context, TaskService.class).setAction(action);
        if (cardId != null) {
            intent.setData(cardUri(cardId));
        }
        return PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Fetches the first image of each card, so the notifications can show it. Blocking: call off
     * the main thread.
     */
    public static void downloadBitmaps(Context context, List<Notification> notifications,
            Location location) {
        // Fetches run one after another on the calling thread; a failure is logged for that card
        // and does not stop the loop.
        for (Notification note : notifications) {
            fetchBitmap(note);
        }
    }

    private static Bitmap fetchBitmap(Notification note) {
        // A cached image returns at once; a card without media, or with an empty first url,
        // returns null without a network call.
        Bitmap bitmap = bitmaps.get(note.getId());
        if (bitmap != null || note.getMedia() == null || note.getMedia().length == 0
                || TextUtils.isEmpty(note.getMedia()[0].getUrl())) {
            return bitmap;
        }
        try {
            HttpURLConnection connection =
                    (HttpURLConnection) new URL(note.getMedia()[0].getUrl()).openConnection();
            // Ten-second limits on connecting and on each read keep a slow host from holding the
            // thread for long.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            InputStream in = connection.getInputStream();
            try {
                bitmap = BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
            // decodeStream gives null for data it cannot decode; neither that nor a failed fetch
            // is cached, so the next call tries again.
            if (bitmap != null) {
                bitmaps.put(note.getId(), bitmap);
            }
        } catch (Exception e) {
            DebugLog.warnWithTag("notification", "Unable to fetch image for card " + note.getId());
        }
        return bitmap;
    }

    /**
     * Posts the notification of a card, with its image when it can be had. An alert plays the
     * ringtone of the settings and vibrates if they say so; a high priority one goes to the top;
     * actions add snooze, directions, save and read aloud. Dismissing it clears the unread cards.
     */
    public static void showNotification(final Context context, Notification note, Handler handler,
            boolean alert, boolean highPriority, Location location, long when, boolean withActions) {
        String cardId = note.getId();
        String text = note.getDescription() == null ? ""
                : Html.fromHtml(note.getDescription()).toString().trim();
        if (location != null && note.getLatitude() != null && note.getLongitude() != null) {
            float[] distance = new float[1];
            Location.distanceBetween(location.getLatitude(), location.getLongitude(),
                    note.getLatitude(), note.getLongitude(), distance);
            // distanceBetween writes metres into distance[0]; e.g. 432.6 is rounded to 433 for the
            // notification_distance string, and a non-empty description follows after " · ".
            // Without a location or card coordinates the text is the description alone.
            text = context.getString(R.string.notification_distance, Math.round(distance[0]))
                    + (text.length() > 0 ? " · " + text : "");
        }
        // The badge number is the unread count at build time; the delete intent fires only when
        // the user dismisses the notification, not when a tap auto-cancels it.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.icon_recommended)
                .setContentTitle(note.getTitle())
                .setContentText(text)
                .setTicker(note.getTitle())
                .setWhen(when)
                .setAutoCancel(true)
                .setNumber(ScoutPreferences.getUnreadCards(context).size())
                .setPriority(highPriority ? NotificationCompat.PRIORITY_HIGH
                        : NotificationCompat.PRIORITY_DEFAULT)
                .setDeleteIntent(taskIntent(context,
                        "com.google.android.apps.scout.action.DISMISS_UNREAD", null));

        Intent open = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (open != null) {
            open.putExtra("cardId", cardId);
            // PendingIntent equality ignores extras, so the hash of the card id as request code
            // gives each card its own open intent; with one shared code every card would open the
            // last card posted.
            builder.setContentIntent(PendingIntent.getActivity(context, cardId.hashCode(), open,
                    PendingIntent.FLAG_UPDATE_CURRENT));
        }

        // This may fetch over the network on the calling thread when downloadBitmaps has not
        // cached the image beforehand.
        Bitmap bitmap = fetchBitmap(note);
        if (bitmap != null) {
            builder.setLargeIcon(bitmap).setStyle(
                    new NotificationCompat.BigPictureStyle().bigPicture(bitmap).setSummaryText(text));
        } else {
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(text));
        }

        if (alert) {
            int ringtone = ScoutPreferences.getRingtoneType(context);
            // The setting is an index into SOUND_RESOURCE_IDS; a value outside 0..2, e.g. -1, sets
            // no sound.
            if (ringtone >= 0 && ringtone < SOUND_RESOURCE_IDS.length) {
                builder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/"
                        + SOUND_RESOURCE_IDS[ringtone]));
            }
            if (ScoutPreferences.isVibrate(context)) {
                builder.setVibrate(VIBRATE_PATTERN);
            }
        }

        if (withActions) {
            builder.addAction(android.R.drawable.ic_lock_idle_alarm,
                    context.getString(R.string.notification_snooze),
                    taskIntent(context, "com.google.android.apps.scout.action.SNOOZE", cardId));
            builder.addAction(android.R.drawable.ic_menu_directions,
                    context.getString(R.string.notification_directions),
                    taskIntent(context, "com.google.android.apps.scout.action.DIRECTIONS", cardId));
            builder.addAction(android.R.drawable.ic_menu_save,
                    context.getString(R.string.notification_save),
                    taskIntent(context, "com.google.android.apps.scout.action.SAVE", cardId));
            builder.addAction(android.R.drawable.ic_media_play,
                    context.getString(R.string.notification_read),
                    taskIntent(context, "com.google.android.apps.scout.action.READ_NOTIFICATION", cardId));
        }

        final String tag = cardId;
        // The notification is built on the calling thread; only the notify call moves to the
        // handler's thread when one is given.
        final android.app.Notification notification = builder.build();
        Runnable post = new Runnable() {
            @Override
            public void run() {
                manager(context).notify(tag, CARD_NOTIFICATION_ID, notification);
            }
        };
        if (handler != null) {
            handler.post(post);
        } else {
            post.run();
        }
    }

    public static void cancelNotification(Context context, String cardId) {
        // Tag and id must match the pair showNotification used for this card.
        manager(context).cancel(cardId, CARD_NOTIFICATION_ID);
    }

    /**
     * Snoozes notifications until the next morning, for the user or for low battery, and shows a
     * notice with a resume action.
     */
    public static void snooze(Context context, boolean lowBattery) {
        // cancelAll removes every notification of the app, card and progress ones included, so the
        // snoozed notice is posted only after it.
        ScoutPreferences.setSnoozeEndTime(context, nextMorningMillis());
        manager(context).cancelAll();
        Intent resume = new Intent(context, IntentReceiver.class)
                .setAction(IntentReceiver.resumeNotificationsAction);
        // lowBattery only chooses the message here.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.icon_recommended)
                .setContentTitle(context.getString(R.string.notification_snoozed_title))
                .setContentText(context.getString(lowBattery
                        ? R.string.notification_snoozed_battery : R.string.notification_snoozed_text))
                .addAction(android.R.drawable.ic_media_play,
                        context.getString(R.string.notification_resume),
                        PendingIntent.getBroadcast(context, 0, resume,
                                PendingIntent.FLAG_UPDATE_CURRENT));
        manager(context).notify(SNOOZED_NOTIFICATION_ID, builder.build());
        context.sendBroadcast(new Intent("com.google.android.apps.scout.NOTIFICATIONS_SNOOZED"));
    }

    /**
     * Ends a snooze, by the user or because it ran out.
     */
    public static void resume(Context context, boolean byUser) {
        ScoutPreferences.setSnoozeEndTime(context, 0);
        ScoutPreferences.setSnoozedLowBattery(context, false);
        manager(context).cancel(SNOOZED_NOTIFICATION_ID);
        if (byUser) {
            AppUtils.trackEvent(context, "userAction", "Resume notifications", "", 0L);
        }
        context.sendBroadcast(new Intent("com.google.android.apps.scout.NOTIFICATIONS_RESUMED"));
    }

    public static boolean isSnoozed(Context context) {
        // An end time of 0, or one already passed, means not snoozed, even when resume was never
        // called.
        return ScoutPreferences.getSnoozeEndTime(context) > System.currentTimeMillis();
    }

    /** The next 07:00, when quiet hours end. */
    public static long nextMorningMillis() {
        return nextHourMillis(7);
    }

    /** The next 22:00, when quiet hours start. */
    public static long nextEveningMillis() {
        return nextHourMillis(22);
    }

    private static long nextHourMillis(int hour) {
        Calendar now = Calendar.getInstance();
        Calendar next = (Calendar) now.clone();
        next.set(Calendar.HOUR_OF_DAY, hour);
        next.set(Calendar.MINUTE, 0);
        next.set(Calendar.SECOND, 0);
        next.set(Calendar.MILLISECOND, 0);
        // Uses the default time zone. An hour that has already come today, or falls exactly now,
        // moves to tomorrow: at 06:30 the next 07:00 is today's, at 07:00:00.000 or at 23:00 it is
        // tomorrow's.
        if (!next.after(now)) {
            next.add(Calendar.DAY_OF_MONTH, 1);
        }
        return next.getTimeInMillis();
    }

    /** The ongoing notification while a card is read aloud, with a stop action. */
    public static void showOngoingProgress(Context context) {
        // setProgress(0, 0, true) shows an indeterminate bar; ongoing keeps it from being swiped
        // away until cancelProgress. The stop button sends READ_STOP without a target component.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(android.R.drawable.ic_media_play)
                .setContentTitle(context.getString(R.string.notification_reading))
                .setOngoing(true)
                .setProgress(0, 0, true)
                .addAction(android.R.drawable.ic_media_pause,
                        context.getString(R.string.notification_stop),
                        PendingIntent.getBroadcast(context, 0,
                                new Intent("com.google.android.apps.scout.action.READ_STOP"),
                                PendingIntent.FLAG_UPDATE_CURRENT));
        manager(context).notify(PROGRESS_NOTIFICATION_ID, builder.build());
    }

    public static void cancelProgress(Context context) {
        manager(context).cancel(PROGRESS_NOTIFICATION_ID);
    }

    private static NotificationManager manager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
