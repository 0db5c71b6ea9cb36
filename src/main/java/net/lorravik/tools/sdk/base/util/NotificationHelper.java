/*
 * Creates notification builders that work both before and after Android 8.0 notification channels.
 */
package net.lorravik.tools.sdk.base.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

public class NotificationHelper {

    static final String CHANNEL_ID = "downloads";

    public static NotificationManager getNotificationManager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** A builder on the library's notification channel, made first where channels exist. */
    public static Notification.Builder newBuilder(Context context) {
        // Below API 26 there are no channels, so the constructor without a channel is used.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return new Notification.Builder(context);
        }
        // Creating a channel that already exists leaves its importance as it was, so this can run
        // on every call; the channel downloads is shown to users as Downloads, at low importance.
        getNotificationManager(context).createNotificationChannel(
                new NotificationChannel(CHANNEL_ID, "Downloads", NotificationManager.IMPORTANCE_LOW));
        return new Notification.Builder(context, CHANNEL_ID);
    }
}
