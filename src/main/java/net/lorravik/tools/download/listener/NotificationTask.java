/*
 * Every notification of one download is posted under the same taskId, so each call replaces the
 * previous one. The title is always the app name, taken from the ad's app detail or, when that is
 * missing, from ConfigManager's default.
 */
package net.lorravik.tools.download.listener;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

import net.lorravik.tools.core.ad.model.slot.AdSlot;
import net.lorravik.tools.core.ads.config.ConfigManager;
import net.lorravik.tools.sdk.base.util.NotificationHelper;

/** The notification of one ad download: its progress, its end, its install prompt or its failure. */
class NotificationTask {

    private final Context context;
    private final int taskId;
    private final String appName;

    NotificationTask(Context context, AdSlot slot, int taskId) {
        this.context = context;
        this.taskId = taskId;
        String name = slot.getAdItem() != null && slot.getAdItem().getAppDetail() != null
                ? slot.getAdItem().getAppDetail().getName() : null;
        // Falls back when there is no ad item, no app detail, or a null name.
        this.appName = name != null ? name : ConfigManager.getDefaultAppName();
    }

    private void show(Notification.Builder builder) {
        NotificationHelper.getNotificationManager(context).notify(taskId, builder.setContentTitle(appName).build());
    }

    void updateProgress(int percent, long bytesSoFar) {
        // An ongoing notification cannot be swiped away, and it stays until a later call replaces
        // it. The text is the percent, such as "42%". bytesSoFar does not appear.
        show(NotificationHelper.newBuilder(context)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setOngoing(true)
                .setProgress(100, percent, false)
                .setContentText(percent + "%"));
    }

    void showFinished() {
        // This one is not auto-cancelled and has no action, so it stays until it is replaced or
        // cleared.
        show(NotificationHelper.newBuilder(context)
                .setSmallIcon(android.R.drawable.stat_sys_download_done)
                .setContentText(ConfigManager.getDownloadFinishText()));
    }

    /** Asks to install the downloaded apk when the notification is touched. */
    void showInstall(String apkPath) {
        // The apk's file URI is opened with the package-archive type. NEW_TASK is needed because
        // the activity is started from outside an activity.
        Intent install = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        show(NotificationHelper.newBuilder(context)
                .setSmallIcon(android.R.drawable.stat_sys_download_done)
                .setAutoCancel(true)
                .setContentText(ConfigManager.getDownloadFinishText())
                .setContentIntent(PendingIntent.getActivity(context, taskId, install,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE)));
    }

    void showFailure(String message) {
        show(NotificationHelper.newBuilder(context)
                .setSmallIcon(android.R.drawable.stat_notify_error)
                .setAutoCancel(true)
                .setContentText(message));
    }
}
