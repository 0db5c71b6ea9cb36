/*
 * Reports download state to JavaScript in the WebView that asked for the download. Each event
 * fetches the slot and callback DownloadMonitor stored for the URL and builds a javascript: URL
 * calling the callback method with the callback id and a JSON object, which JsDispatcher evaluates
 * in the callback's WebView. Progress sends status 2, pause 1, finish 5, failure 0 or 6, and
 * sendCallback 3. Without a stored callback or method name nothing is sent.
 */
package net.lorravik.tools.download.listener;

import android.webkit.WebView;

import net.lorravik.tools.core.ad.web.bridge.JsDispatcher;
import net.lorravik.tools.core.ad.model.slot.AdCallbackInfo;
import net.lorravik.tools.core.ad.model.slot.AdSlot;
import net.lorravik.tools.core.ad.downloader.DownloadListener;
import net.lorravik.tools.core.common.download.info.DownloadInfo;
import net.lorravik.tools.core.common.log.Logger;
import net.lorravik.tools.network.http.client.NetworkInfoHelper;
import net.lorravik.tools.core.common.util.StorageUtils;

import org.json.JSONObject;

class WebJsListener
  implements DownloadListener
{
  private DownloadMonitor manager;

  WebJsListener(DownloadMonitor monitor)
  {
    this.manager = monitor;
  }

  /**
   * JSON keys: a is the item id, b the status, c feedback and d bytes, the last two only when
   * non-negative, so -1 omits them. Method cb, callback id 7, status 2, speed 120 and 5000 bytes
   * give a call like javascript:cb(7,{"a":...,"b":2,"c":120,"d":5000}); the id is inserted
   * unquoted.
   */
  private void sendJsCallback(AdSlot appInfo, AdCallbackInfo jsCallbackInfo, int status, int feedback, long downloadbytes)
  {
    try
    {
      if ((appInfo == null) || (jsCallbackInfo == null) || (jsCallbackInfo.getMethodName() == null))
        return;
      JSONObject json = new JSONObject();
      json.put("a", appInfo.getAdItem().getId());
      json.put("b", status);
      if (feedback >= 0)
        json.put("c", feedback);
      if (downloadbytes >= 0L)
        json.put("d", downloadbytes);
      String jsmethod = jsCallbackInfo.getMethodName();
      String callbackId = jsCallbackInfo.getCallbackId();
      String jsparams = json.toString();
      String dispatchUrl = "javascript:" + jsmethod + "(" + callbackId + "," + jsparams + ")";
      WebView webView = jsCallbackInfo.getWebView();
      JsDispatcher.getInstance().evaluate(webView, dispatchUrl);
    }
    catch (Throwable e)
    {
      Logger.log("download_as_", this, e);
    }
  }

  /**
   * A null monitor sends nothing; otherwise slot and callback come from the monitor by URL hash.
   */
  private void sendCallbackStatus(DownloadInfo downloadInfo, int status, int feedback, long downloadbytes)
  {
    try
    {
      if (this.manager == null)
        return;
      AdSlot appInfo = this.manager.getAppInfo(downloadInfo);
      AdCallbackInfo jsCallbackInfo = this.manager.getJsCallback(downloadInfo);
      sendJsCallback(appInfo, jsCallbackInfo, status, feedback, downloadbytes);
    }
    catch (Throwable e)
    {
      Logger.log("download_as_", this, e);
    }
  }

  @Override
  public void onStart(int id)
  {
  }

  @Override
  public void onCreate(DownloadInfo downloadInfo)
  {
  }

  @Override
  public void onProgress(DownloadInfo downloadInfo, long downloadBytes, long totalBytes, int speedKbps, long remainingtime)
  {
    try
    {
      // Speed goes out as feedback c and downloaded bytes as d.
      sendCallbackStatus(downloadInfo, 2, speedKbps, downloadBytes);
    }
    catch (Throwable throwable)
    {
      Logger.log("download_as_", this, throwable);
    }
  }

  @Override
  public void onPause(DownloadInfo downloadInfo)
  {
    try
    {
      sendCallbackStatus(downloadInfo, 1, -1, -1L);
    }
    catch (Throwable throwable)
    {
      Logger.log("download_as_", this, throwable);
    }
  }

  @Override
  public void onFinish(DownloadInfo downloadInfo)
  {
    try
    {
      sendCallbackStatus(downloadInfo, 5, -1, -1L);
    }
    catch (Throwable throwable)
    {
      Logger.log("download_as_", this, throwable);
    }
  }

  @Override
  public void onFailed(DownloadInfo downloadInfo)
  {
    // Sends 0 unless connected and short of space, then 6; if the check throws, 0 is still sent.
    int status = 0;
    try
    {
      boolean isConnected = NetworkInfoHelper.isConnected(this.manager.getContext());
      if (isConnected) {
        long fileSize = downloadInfo.getTotalSize();
        // Assume 10 MB when the size is unknown
        if (fileSize <= 0L)
          fileSize = 10485760L;
        if (!StorageUtils.hasEnoughSpace(this.manager.getContext(), fileSize))
          status = 6;
      }
    }
    catch (Throwable throwable)
    {
      Logger.log("download_as_", this, throwable);
    }
    try
    {
      sendCallbackStatus(downloadInfo, status, -1, -1L);
    }
    catch (Throwable t)
    {
      Logger.log("download_as_", this, t);
    }
  }

  @Override
  public void onCancel(DownloadInfo downloadInfo)
  {
  }

  /**
   * Called by DownloadMonitor.dispatchById to send status 3 for a stored slot and callback.
   */
  public void sendCallback(AdSlot appInfo, AdCallbackInfo jsCallbackInfo)
  {
    try
    {
      sendJsCallback(appInfo, jsCallbackInfo, 3, -1, -1L);
    }
    catch (Throwable throwable)
    {
      Logger.log("download_as_", this, throwable);
    }
  }
}
