/*
 * Drives one notification through show, setProgress and complete, each reposted by notifyNow under
 * the current notificationId. show builds the shared builder and must come first, since
 * setProgress and complete do nothing while builder is null. The builder is reused, so each later
 * call changes only the fields it sets and replaces the same notification in place.
 */
package com.telvolio.webapp.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

/**
 * One download notification: shown when a download starts, its progress updated, then marked
 * complete.
 */
public class NotificationHelper {

    private static final String CHANNEL_ID = "download";

    private final Context context;
    private final NotificationManager manager;
    private NotificationCompat.Builder builder;
    private int notificationId;

    public NotificationHelper(Context context, int notificationId) {
        // Only the application context is kept, so the helper holds no Activity; the manager comes
        // from the context that was passed in.
        this.context = context.getApplicationContext();
        this.notificationId = notificationId;
        this.manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager != null) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "下载",
                    NotificationManager.IMPORTANCE_LOW));
        }
    }

    /**
     * Shows the notification under id.
     *
     * @param sound   play the default sound
     * @param vibrate vibrate
     * @param lights  flash the default lights
     */
    public void show(PendingIntent intent, int smallIcon, String ticker, String title, String text,
                     boolean sound, boolean vibrate, boolean lights, int id) {
        // This id replaces the one from the constructor, so later setProgress and complete calls
        // post under it.
        notificationId = id;
        // For example sound and lights give DEFAULT_SOUND | DEFAULT_LIGHTS; with all three false
        // it stays 0 and no default alert is added.
        int defaults = 0;
        if (sound) defaults |= android.app.Notification.DEFAULT_SOUND;
        if (vibrate) defaults |= android.app.Notification.DEFAULT_VIBRATE;
        if (lights) defaults |= android.app.Notification.DEFAULT_LIGHTS;
        // setOnlyAlertOnce keeps the repeated progress posts from alerting again, and setOngoing
        // keeps the notification from being swiped away until complete.
        builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(smallIcon)
                .setTicker(ticker)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(intent)
                .setDefaults(defaults)
                .setOnlyAlertOnce(true)
                .setOngoing(true)
                .setWhen(System.currentTimeMillis());
        notifyNow();
    }

    public void setProgress(int max, int progress, boolean indeterminate) {
        if (builder == null) {
            return;
        }
        // For example max 100 and progress 40 shows a bar 40 percent full; indeterminate true
        // shows a moving bar that ignores both numbers.
        builder.setProgress(max, progress, indeterminate);
        notifyNow();
    }

    /** Ends the progress and shows text; the notification can then be swiped away. */
    public void complete(String text) {
        if (builder == null) {
            return;
        }
        builder.setProgress(0, 0, false)
                .setContentText(text)
                .setOngoing(false)
                .setAutoCancel(true);
        notifyNow();
    }

    private void notifyNow() {
        if (manager != null) {
            manager.notify(notificationId, builder.build());
        }
    }
}
