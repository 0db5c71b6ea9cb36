/*
 * A WebView that loads a stored page URL, passes any download the page starts to a callback, and
 * can later report whether one started. onDownloadStart sets the downloadStarted flag, and run
 * reads it after a one-minute sleep, then calls onWebViewDone or onDownloadTimeout. The page loads
 * only when loadStoredUrl is called, and run blocks its calling thread for sixty seconds.
 */
package net.lorravik.tools.webdownload;

import android.content.Context;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;

import net.lorravik.tools.sdk.core.download.callback.WebDownloadCallback;
import net.lorravik.tools.core.common.download.info.DownloadInfo;
import net.lorravik.tools.core.common.log.Logger;

public class DownloadWebView extends WebView implements DownloadListener, Runnable {

    private WebDownloadCallback downloadCallback;
    private boolean downloadStarted = false;
    private String url;
    private String userAgent;

    /**
     * @param downloadCallback
     *            下载回调
     */
    public DownloadWebView(Context context, WebDownloadCallback downloadCallback, String url, String userAgent) {
        super(context);
        this.setDownloadListener(this);
        this.downloadCallback = downloadCallback;
        configureSettings();
        ChromeClient chromeClient = new ChromeClient();
        setWebChromeClient(chromeClient);
        ViewClient viewClient = new ViewClient();
        setWebViewClient(viewClient);
        this.url = url;
        this.userAgent = userAgent;
    }

    /**
     * Failures here are logged, so construction still finishes.
     */
    public void configureSettings() {
        try {
            WebSettings webSettings = getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        } catch (Throwable throwable) {
            Logger.error("download_", this, throwable);
        }
    }

    public void loadStoredUrl() {
        this.loadUrl(url);
    }

    @Override
    public void onDownloadStart(String downUrl, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        try {
            if (downloadCallback != null) {
                // This uses the user agent given to the constructor, and the one the WebView
                // reports goes to the callback separately.
                DownloadInfo downloadInfo = new DownloadInfo(downUrl, this.userAgent, contentLength);
                downloadInfo.setPageUrl(url);
                downloadCallback.onDownloadStart(this, downloadInfo, userAgent, contentDisposition, mimetype);
            }
        } catch (Throwable t) {
            Logger.error("download_", this, t);
        }
        // This is set even when the callback is null or throws, so run then reports done rather
        // than a timeout.
        downloadStarted = true;
    }

    /**
     * Waits one minute, then reports whether a download was started from the loaded page.
     */
    @Override
    public void run() {
        try {
            // If the sleep is interrupted, it is logged and the check below runs at once.
            Thread.sleep(60000);
        } catch (Throwable t) {
            Logger.error("download_", this, t);
        }

        try {
            if (downloadCallback == null) {
                return;
            }
            if (downloadStarted) {
                downloadCallback.onWebViewDone(this);
            } else {
                // No download URL is known here, so the page URL is reported without a content
                // length.
                DownloadInfo downloadInfo = new DownloadInfo(url, this.userAgent);
                downloadCallback.onDownloadTimeout(this, downloadInfo);
            }

        } catch (Throwable t) {
            Logger.error("download_", this, t);
        }
    }
}
