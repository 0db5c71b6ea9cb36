/*
 * Tracks app downloads started from ad slots and passes download events on to registered
 * listeners. dispatchDownload stores the slot and optional JS callback in two SparseArrays keyed
 * by the download URL's hashCode, then hands the URL to the inherited download handling. Listeners
 * later find the same entries through getAppInfo and getJsCallback using the DownloadInfo's URL,
 * so a download carries ad data only when its URL string matches the one dispatched. The three
 * built-in listeners are registered in the constructor, and install notices go only to any other
 * listeners, each on the TaskExecutor; resume, install and failure events also send ad records
 * through AdRecordDispatcher.
 */
package net.lorravik.tools.download.listener;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.SparseArray;

import java.util.Iterator;
import java.util.List;

import net.lorravik.tools.core.ad.data.app.AdEffect;
import net.lorravik.tools.core.ad.data.app.AdItem;
import net.lorravik.tools.core.ads.experience.notification.record.AdRecordDispatcher;
import net.lorravik.tools.core.ad.downloader.AbstractDownloadListener;
import net.lorravik.tools.core.ad.model.slot.AdCallbackInfo;
import net.lorravik.tools.core.ads.model.request.AdRequest;
import net.lorravik.tools.core.ad.model.slot.AdSlot;
import net.lorravik.tools.core.ad.downloader.DownloadListener;
import net.lorravik.tools.core.common.download.info.DownloadInfo;
import net.lorravik.tools.core.common.log.Logger;
import net.lorravik.tools.sdk.base.util.TaskExecutor;

public class DownloadMonitor
  extends AbstractDownloadListener
{
  /**
   * Shared monitor created lazily by getInstance; the constructor stays public, so other instances
   * can still be built directly.
   */
  private static DownloadMonitor instance;
  /**
   * JS callback per download, keyed by downloadUrl.hashCode(); a later dispatch of the same URL
   * overwrites the entry, and different URLs with equal hashes share one slot.
   */
  private SparseArray callbackInfos = new SparseArray();
  /**
   * Ad slot per download under the same key as callbackInfos; a dispatch with a null callback
   * leaves any earlier callback for that key in place.
   */
  private SparseArray appInfos = new SparseArray();
  NotificationListener notificationListener;
  ToastListener toastListener;
  WebJsListener webJsListener;


  /**
   * Registers web JS, notification and toast listeners in that order; the fields are kept so
   * notifyInstallListeners can recognize and skip them.
   */
  public DownloadMonitor(Context context)
  {
    super(context);
    this.webJsListener = new WebJsListener(this);
    addListener(this.webJsListener);
    this.notificationListener = new NotificationListener(getContext(), this);
    addListener(this.notificationListener);
    this.toastListener = new ToastListener(getContext(), this);
    addListener(this.toastListener);
  }

  /**
   * Synchronized so concurrent first calls build one monitor and register the receiver once; later
   * calls ignore the context they pass.
   */
  public static synchronized DownloadMonitor getInstance(Context context)
  {
    if (instance == null) {
      instance = new DownloadMonitor(context);
      // Installs are heard at run time: Android 8 and later give PACKAGE_ADDED to no manifest receiver.
      IntentFilter installs = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
      installs.addDataScheme("package");
      // Registered on the application context so the receiver is not tied to the caller's activity
      // or service.
      context.getApplicationContext().registerReceiver(new PackageInstallReceiver(), installs);
    }
    return instance;
  }

  /**
   * Resends a callback for an already dispatched download, where id is the URL hashCode used as
   * key; an unknown id yields a null slot and callback, and sendJsCallback then returns without
   * sending.
   */
  public void dispatchById(int id)
  {
    try
    {
      AdSlot appInfo = (AdSlot)this.appInfos.get(id);
      AdCallbackInfo callbackInfo = (AdCallbackInfo)this.callbackInfos.get(id);
      this.webJsListener.sendCallback(appInfo, callbackInfo);
    }
    catch (Throwable e)
    {
      Logger.log("download_", this, e);
    }
  }

  /**
   * Entry point for an ad download: checks the slot down to its download URL, records slot and
   * callback under the URL hash, then starts the download. A null slot returns silently; a missing
   * item, effect or URL is logged and dropped.
   */
  public void dispatchDownload(AdSlot appInfo, AdCallbackInfo callbackInfo)
  {
    if (appInfo == null)
      return;

    try
    {
      AdItem adItem = appInfo.getAdItem();
      if (adItem == null)
      {
        Logger.logFormat("download_", this, "download app failed,appinfo is null");
        return;
      }
      AdEffect adEffect = adItem.getAdEffect();
      if (adEffect == null)
      {
        Logger.logFormat("download_", this, "download app failed,downloadinfo is null");
        return;
      }
      String downloadUrl = adEffect.getDownloadUrl();
      if (downloadUrl == null)
      {
        Logger.logFormat("download_", this, "download app failed,download url is null");
        return;
      }
      // Stored before the download starts so events raised for this URL can already find the slot.
      this.appInfos.put(downloadUrl.hashCode(), appInfo);
      if (callbackInfo != null)
        this.callbackInfos.put(downloadUrl.hashCode(), callbackInfo);
      // A configured file name selects the named overload; otherwise the URL-only overload is
      // used.
      String fileName = adEffect.getFileName();
      if (fileName != null)
        handleDownloadUrlWithName(downloadUrl, fileName);
      else
        handleDownloadUrl(downloadUrl);
    }
    catch (Throwable e)
    {
      Logger.log("download_", this, e);
    }
  }
  /**
   * Both overrides only delegate to the superclass unchanged.
   */
  @Override
  @Deprecated
  public boolean handleDownloadUrl(String url)
  {
    return super.handleDownloadUrl(url);
  }
  @Override
  @Deprecated
  public boolean handleDownloadUrlWithName(String url, String fileName)
  {
    return super.handleDownloadUrlWithName(url, fileName);
  }
  /**
   * Tells every listener except the three built-in ones that an install finished, passing id on to
   * each ListenerNotifyTask.
   */
  public void notifyInstallListeners(int id)
  {
    try
    {
      List listeners = getListeners();
      if ((listeners == null) || (listeners.isEmpty()))
        return;
      Logger.logFormat("download_", this, "安装完成！当前有%d个监听者", listeners.size());
      Iterator iterator = listeners.iterator();
      while (iterator.hasNext())
      {
        DownloadListener listener = (DownloadListener)iterator.next();
        String str;
        // Built-in listeners are matched with equals against the stored fields and only log a skip
        // message in the shared call below.
        if (listener.equals(this.notificationListener))
          str = "监听者为通知栏监听，跳过";
        else if (listener.equals(this.webJsListener))
          str = "监听者为webjs监听，跳过";
        else if (listener.equals(this.toastListener))
          str = "监听者为toast监听，跳过";
        else
        {
          Logger.log("download_", this, "监听者为其他监听，通知");
          try
          {
            // One task per listener, so a failure to schedule one is logged and the loop moves on
            // to the next.
            TaskExecutor.getInstance().execute(new ListenerNotifyTask(this, listener, id));
          }
          catch (Throwable throwable)
          {
            Logger.log("download_", this, throwable);
          }
          // Skips the shared log call, which is meant only for the skipped built-in listeners.
          continue;
        }

        Logger.logFormat("download_", this, str);
      }
    }
    catch (Throwable e)
    {
      Logger.log("download_", this, e);
    }
  }

  /**
   * Create, pause and cancel trigger nothing here.
   */
  @Override
  protected void onDownloadCreated(DownloadInfo downloadInfo)
  {
  }

  @Override
  protected void onDownloadPaused(DownloadInfo downloadInfo)
  {
  }

  @Override
  protected void onDownloadResumed(DownloadInfo downloadInfo)
  {
    // getDownloadInfo can return null here when the slot is unknown or its request is not valid.
    TaskExecutor.getInstance().execute(new DownloadStatusTask(this, downloadInfo));
    AdRequest adRequestInfo = getDownloadInfo(downloadInfo);
    AdRecordDispatcher.dispatchAll(getContext(), adRequestInfo, new int[] { 2, 7 });
  }

  @Override
  protected void onDownloadInstalled(DownloadInfo downloadInfo) {
    // Records the install session before the ad record for code 6 is sent.
    InstallSessionObject.record(this, downloadInfo);
    AdRequest adRequestInfo = getDownloadInfo(downloadInfo);
    AdRecordDispatcher.dispatch(getContext(), adRequestInfo, 6);
  }

  @Override
  protected void onDownloadFailed(DownloadInfo downloadInfo)
  {
    TaskExecutor.getInstance().execute(new DownloadStatusTask(this, downloadInfo));
    AdRequest adRequestInfo = getDownloadInfo(downloadInfo);
    AdRecordDispatcher.dispatch(getContext(), adRequestInfo, 7);
  }

  @Override
  protected void onDownloadCancelled(DownloadInfo downloadInfo) {
  }

  /**
   * Finds the callback stored by dispatchDownload through the URL hash; null for a null info or
   * URL, a URL never dispatched, or any thrown error.
   */
  AdCallbackInfo getJsCallback(DownloadInfo downloadInfo)
  {
    try
    {
      if ((downloadInfo == null) || (downloadInfo.getUrl() == null))
        return null;
      return (AdCallbackInfo)this.callbackInfos.get(downloadInfo.getUrl().hashCode());
    }
    catch (Throwable e)
    {
      Logger.log("download_", this, e);
    }
    return null;
  }

  /**
   * Returns the slot's AdRequest only when the slot is known and isValid() is true; every other
   * case, including errors, returns null.
   */
  public AdRequest getDownloadInfo(DownloadInfo downloadInfo)
  {
    try
    {
      AdSlot appInfo = getAppInfo(downloadInfo);
      if ((appInfo != null) && (appInfo.getAdRequest().isValid()))
        return appInfo.getAdRequest();
    }
    catch (Throwable e)
    {
      Logger.log("download_", this, e);
    }
    return null;
  }

  AdSlot getAppInfo(DownloadInfo downloadInfo)
  {
    try
    {
      if ((downloadInfo == null) || (downloadInfo.getUrl() == null))
        return null;
      return (AdSlot)this.appInfos.get(downloadInfo.getUrl().hashCode());
    }
    catch (Throwable e)
    {
      Logger.log("download_", this, e);
    }
    return null;
  }

  /**
   * Same key the maps use; 0 when the info or its URL is null.
   */
  int getAppKey(DownloadInfo downloadInfo)
  {
    if ((downloadInfo == null) || (downloadInfo.getUrl() == null))
      return 0;
    return downloadInfo.getUrl().hashCode();
  }
}
