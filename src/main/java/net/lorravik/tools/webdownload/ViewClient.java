/*
 * Returning false lets the WebView itself load every navigation, so no link is handed to another
 * app.
 */
package net.lorravik.tools.webdownload;

import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** DownloadWebView's client: links and redirects load in the same view, where downloads are caught. */
class ViewClient extends WebViewClient {

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return false;
    }
}
