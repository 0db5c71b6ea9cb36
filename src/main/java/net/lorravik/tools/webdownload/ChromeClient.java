package net.lorravik.tools.webdownload;

import android.webkit.WebChromeClient;

/** DownloadWebView's chrome client: the page's dialogs and progress as WebView handles them. */
class ChromeClient extends WebChromeClient {
}
