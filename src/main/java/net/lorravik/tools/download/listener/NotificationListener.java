/*
 * Shows download state in the notification bar for downloads whose ad slot DownloadMonitor knows.
 * Each event first checks AdManager.isDownloadTipsDisplayOnNotification, then getOrCreateTask
 * finds or builds one NotificationTask per download URL and tells it to show progress, an install
 * prompt, completion or failure. Unknown downloads and all errors are dropped silently.
 * showDownloadNotification uses its taskId as both PendingIntent request code and notification id,
 * so repeated calls with one id replace a single notification.
 */
package net.lorravik.tools.download.listener;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;

import net.lorravik.tools.AdManager;
import net.lorravik.tools.core.ads.config.ConfigManager;
import net.lorravik.tools.core.ad.model.slot.AdSlot;
import net.lorravik.tools.core.ad.downloader.DownloadListener;
import net.lorravik.tools.core.common.download.info.DownloadInfo;
import net.lorravik.tools.network.http.client.NetworkInfoHelper;
import net.lorravik.tools.sdk.base.util.IntentUtils;
import net.lorravik.tools.sdk.base.util.LaunchInfoFactory;
import net.lorravik.tools.sdk.base.util.NotificationHelper;
import net.lorravik.tools.core.common.util.StorageUtils;

class NotificationListener
  implements DownloadListener
{
  /**
   * One NotificationTask per download URL for the listener's lifetime; nothing in this class
   * removes entries.
   */
  private HashMap notificationsByUrl = new HashMap();
  private Context appContext;
  private DownloadMonitor manager;

  NotificationListener(Context context, DownloadMonitor monitor)
  {
    // Holds the application context so the listener keeps no activity alive.
    this.appContext = context.getApplicationContext();
    this.manager = monitor;
  }

  /**
   * Builds and posts a notification whose tap starts the launch intent for url; any failure is
   * swallowed.
   */
  public static void showDownloadNotification(Context context, int taskId, String url) {
    try {
      NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
      Intent launchIntent = IntentUtils.getLaunchIntent(context, url);
      // taskId as request code keeps PendingIntents of different tasks apart.
      PendingIntent pendingIntent = PendingIntent.getActivity(context, taskId, launchIntent, 134217728 | PendingIntent.FLAG_IMMUTABLE);
      // The configured default name stays the title when launch info for url cannot be read.
      String appName = ConfigManager.getDefaultAppName();
      try {
    	  appName = LaunchInfoFactory.getLaunchInfo(context, url).getName();
      } catch (Throwable throwable) {
      }
      // Fallback icon used when this app's own icon cannot be resolved.
      int appIcon = android.R.drawable.star_on;
      try {
      	  appIcon = LaunchInfoFactory.getLaunchInfo(context, context.getPackageName()).getIconResId();
      }
      catch (Throwable throwable) {
      }
      Notification notification = NotificationHelper.newBuilder(context).setSmallIcon(appIcon)
          .setContentTitle(appName).setContentText(ConfigManager.getNotificationText())
          .setContentIntent(pendingIntent).build();
      notification.flags = 16;
      notification.when = System.currentTimeMillis();
      notification.tickerText = ConfigManager.getNotificationText();
      notification.icon = appIcon;

      // Posting again with the same taskId replaces the earlier notification rather than adding
      // one.
      notificationManager.notify(taskId, notification);
    }
    catch (Throwable throwable)
    {
    }
  }

  /**
   * Hashes getKey(), not the URL that indexes notificationsByUrl; 0 for a null info.
   */
  public static int getTaskId(DownloadInfo downloadInfo) {
    if (downloadInfo != null)
      return downloadInfo.getKey().hashCode();
    return 0;
  }

  @Override
  public void onCreate(DownloadInfo downloadInfo)
  {
  }

  @Override
  public void onProgress(DownloadInfo downloadInfo, long downloadedBytes, long totalBytes, int downloadSpeed, long startTime)
  {
    try {
    if (!AdManager.isDownloadTipsDisplayOnNotification())
      return;
    NotificationTask notificationTask = getOrCreateTask(downloadInfo);
    if (notificationTask == null)
      return;
    // Only speed and start time reach the task; the byte counts are not forwarded.
    notificationTask.updateProgress(downloadSpeed, startTime);
    }
    catch (Throwable throwable)
    {
    }
  }

  @Override
  public void onPause(DownloadInfo downloadInfo)
  {
    try {
    if (!AdManager.isDownloadTipsDisplayOnNotification()) {
      return;
    }
    NotificationTask notificationTask = getOrCreateTask(downloadInfo);
    if ((notificationTask == null) || 
      (downloadInfo.getFile() == null) || (downloadInfo.getFile().getPath() == null)) {
      return;
    }
    // A pause with the file already on disk shows an install prompt for its path; otherwise the
    // notification is left as it is.
    if (downloadInfo.getFile().exists()) {
      notificationTask.showInstall(downloadInfo.getFile().getPath());
    }
    }
    catch (Throwable throwable)
    {
    }
  }

  @Override
  public void onFinish(DownloadInfo downloadInfo)
  {
    try {
    if (!AdManager.isDownloadTipsDisplayOnNotification())
      return;
    NotificationTask notificationTask = getOrCreateTask(downloadInfo);
    if (notificationTask == null)
      return;
    notificationTask.showFinished();
    }
    catch (Throwable throwable)
    {
    }
  }

  @Override
  public void onStart(int id)
  {
  }

  @Override
  public void onFailed(DownloadInfo downloadInfo)
  {
    try {
    if (!AdManager.isDownloadTipsDisplayOnNotification())
      return;
    NotificationTask notificationTask = getOrCreateTask(downloadInfo);
    if (notificationTask == null) {
      return;
    }
    // No network gives the network error text; connected with enough space gives the generic
    // error; connected without space gives the storage-full text.
    String failedMessage = null;
    if (NetworkInfoHelper.isConnected(this.appContext)) {
      long fileSize = downloadInfo.getTotalSize();
      // Assume 10 MB when the size is unknown
      if (fileSize <= 0L)
        fileSize = 10485760L;
      boolean hasEnoughStorage = StorageUtils.hasEnoughSpace(this.appContext, fileSize);
      if (hasEnoughStorage)
        failedMessage = ConfigManager.getDownloadErrorText();
      else
        failedMessage = ConfigManager.getStorageFullText();
    }
    else
    {
      failedMessage = ConfigManager.getNetworkErrorText();
    }
    notificationTask.showFailure(failedMessage);
    }
    catch (Throwable t)
    {
    }
  }

  @Override
  public void onCancel(DownloadInfo downloadInfo)
  {
  }

  /**
   * Returns null unless the monitor knows a slot for the URL, checked before the cache so an
   * unknown download never gets a task.
   */
  private NotificationTask getOrCreateTask(DownloadInfo downloadInfo)
  {
    try
    {
      NotificationTask nt = null;
      AdSlot appInfo = null;
      if ((this.manager == null) || (downloadInfo == null))
        return null;
      String downUrl = downloadInfo.getUrl();
      if (downUrl == null)
        return null;
      appInfo = this.manager.getAppInfo(downloadInfo);
      if (appInfo == null)
        return null;
      // Reusing the cached task keeps every event for one URL on the same notification.
      if (this.notificationsByUrl.containsKey(downUrl))
        return (NotificationTask)this.notificationsByUrl.get(downUrl);
      nt = new NotificationTask(this.appContext, appInfo, getTaskId(downloadInfo));
      this.notificationsByUrl.put(downUrl, nt);
      return nt;
    }
    catch (Throwable e)
    {
    }
    return null;
  }
}
