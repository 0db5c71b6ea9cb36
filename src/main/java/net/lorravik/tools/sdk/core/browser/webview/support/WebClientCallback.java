/*
 * The container's side of the web view's clients; WebViewSetup forwards each client event to one
 * of these.
 */
package net.lorravik.tools.sdk.core.browser.webview.support;

import android.graphics.Bitmap;
import android.webkit.WebView;

/** What the web view's clients report about its pages. */
public interface WebClientCallback {

    void onWebProgressChanged(WebView webView, int newProgress);

    void onWebReceivedError(WebView webView, int errorCode, String description, String failingUrl);

    void onWebPageFinished(WebView webView, String url);

    void onWebPageStarted(WebView webView, String url, Bitmap favicon);

    /**
     * Answering true keeps the web view from loading the url itself.
     */
    boolean shouldOverrideWebUrl(WebView view, String url);

    void onWebUrlChanged(WebView view, String newUrl);
}
