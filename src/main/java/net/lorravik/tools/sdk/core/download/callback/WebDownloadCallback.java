/*
 * A DownloadWebView's three outcomes, each naming the view so one callback can serve several.
 */
package net.lorravik.tools.sdk.core.download.callback;

import net.lorravik.tools.core.common.download.info.DownloadInfo;
import net.lorravik.tools.webdownload.DownloadWebView;

/** Told what a DownloadWebView's page does: starts a download, or does not in time. */
public interface WebDownloadCallback {

    /**
     * Carries what the page gave for the download: user agent, content disposition and mime type.
     */
    void onDownloadStart(DownloadWebView view, DownloadInfo info, String userAgent, String contentDisposition, String mimetype);

    void onDownloadTimeout(DownloadWebView view, DownloadInfo info);

    void onWebViewDone(DownloadWebView view);
}
