/*
 * Shows short toast messages for download events, each posted as a ToastTask on the TaskExecutor.
 * Creation always toasts the start text and finish the finish text, formatted with the app name
 * when the slot has one. Pause toasts the slot's tip only when the file exists and the tip is not
 * blank, and failure picks its text from network and storage state. Slots are found through
 * DownloadMonitor.getAppInfo.
 */
package net.lorravik.tools.download.listener;

import android.content.Context;

import net.lorravik.tools.core.ads.config.ConfigManager;
import net.lorravik.tools.core.ad.model.slot.AdSlot;
import net.lorravik.tools.core.ad.downloader.DownloadListener;
import net.lorravik.tools.core.common.download.info.DownloadInfo;
import net.lorravik.tools.network.http.client.NetworkInfoHelper;
import net.lorravik.tools.core.common.util.StorageUtils;
import net.lorravik.tools.sdk.base.util.TaskExecutor;

class ToastListener
  implements DownloadListener
{
  Context appContext;
  private DownloadMonitor manager;

  ToastListener(Context context, DownloadMonitor monitor)
  {
    this.appContext = context.getApplicationContext();
    this.manager = monitor;
  }

  /**
   * Scheduling errors are swallowed, so a toast can be lost without a log entry.
   */
  private void showToast(String message) {
    try {
      TaskExecutor.getInstance().execute(new ToastTask(this, message));
    }
    catch (Throwable throwable)
    {
    }
  }

  /**
   * Null when the monitor, the info or its URL is missing, or when the monitor has no slot for the
   * URL.
   */
  private AdSlot getAppInfo(DownloadInfo downloadInfo)
  {
    if ((this.manager != null) && (downloadInfo != null))
    {
      if (downloadInfo.getUrl() == null)
        return null;
      return this.manager.getAppInfo(downloadInfo);
    }
    return null;
  }

  @Override
  public void onStart(int id)
  {
  }

  @Override
  public void onCreate(DownloadInfo downloadInfo)
  {
    showToast(ConfigManager.getDownloadStartText());
  }

  @Override
  public void onProgress(DownloadInfo downloadInfo, long downloadedBytes, long totalBytes, int downloadSpeed, long startTime)
  {
  }

  @Override
  public void onPause(DownloadInfo downloadInfo)
  {
    // Nothing is shown unless the downloaded file is already on disk.
    if ((downloadInfo.getFile() == null) || (downloadInfo.getFile().getPath() == null) || 
      (!downloadInfo.getFile().exists())) {
      return;
    }
    String dispatchUrl = null;
    AdSlot appInfo = getAppInfo(downloadInfo);
    if (appInfo != null) {
      dispatchUrl = appInfo.getTip();
    }
    // A blank or whitespace-only tip shows nothing.
    if ((dispatchUrl == null) || ("".equals(dispatchUrl.trim())))
      return;
    showToast(dispatchUrl);
  }

  @Override
  public void onFinish(DownloadInfo downloadInfo)
  {
    AdSlot appInfo = getAppInfo(downloadInfo);
    String successMessage = ConfigManager.getDownloadFinishText();
    String appName = "";
    if (appInfo != null)
      appName = appInfo.getAdItem().getAppDetail().getName();
    // A name such as "Foo" is formatted into getDownloadFinishFormat(); an empty name keeps the
    // plain finish text.
    if (!appName.equals("")) {
      successMessage = String.format(ConfigManager.getDownloadFinishFormat(), appName);
    }
    showToast(successMessage);
  }

  @Override
  public void onFailed(DownloadInfo downloadInfo)
  {
    try
    {
      String failedMessage = ConfigManager.getDownloadFailedText();
      // Same three-way choice as the notification listener: network error, generic error, or
      // storage-full text.
      if (NetworkInfoHelper.isConnected(this.appContext)) {
        long fileSize = downloadInfo.getTotalSize();
        // Assume 10 MB when the size is unknown
        if (fileSize <= 0L)
          fileSize = 10485760L;
        boolean hasEnoughStorage = false;
        hasEnoughStorage = StorageUtils.hasEnoughSpace(this.appContext, fileSize);
        if (hasEnoughStorage)
          failedMessage = ConfigManager.getDownloadErrorText();
        else
          failedMessage = ConfigManager.getStorageFullText();
      }
      else
      {
        failedMessage = ConfigManager.getNetworkErrorText();
      }
      showToast(failedMessage);
    }
    catch (Throwable throwable)
    {
    }
  }

  @Override
  public void onCancel(DownloadInfo downloadInfo)
  {
  }
}
