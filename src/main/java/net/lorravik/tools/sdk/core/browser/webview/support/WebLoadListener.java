/*
 * Three page events, each given the web view along with the url, or the failing url and error
 * details.
 */
package net.lorravik.tools.sdk.core.browser.webview.support;

import android.graphics.Bitmap;
import android.webkit.WebView;

/** Hears a container's pages start, finish or fail. */
public interface WebLoadListener {

    void onPageStarted(WebView webView, String url, Bitmap favicon);

    void onPageFinished(WebView webView, String url);

    void onPageError(WebView webView, int errorCode, String description, String failingUrl);
}
