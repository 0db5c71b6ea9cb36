/*
 * Covers loading, posting, reload and stop, history moves, two page-state checks, and the view to
 * put on screen.
 */
package net.lorravik.tools.sdk.core.browser.webview.support;

import android.view.View;

/** A web view as a container uses it. */
public interface WebViewProxy {

    void loadUrl(String url);

    /**
     * postData goes as the body of a POST to the url.
     */
    void postUrl(String url, byte[] postData);

    void reload();

    void stopLoading();

    boolean canGoBack();

    boolean canGoForward();

    void goBack();

    void goForward();

    void clearHistory();

    /** Whether a page has loaded without error. */
    boolean hasPageContent();

    /** Whether a page has loaded and no other is loading. */
    boolean isPageReady();

    View getCurrentView();
}
