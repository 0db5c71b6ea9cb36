/*
 * Works like JsBridge's callJs, but the web view is passed in directly instead of being looked up
 * by id. A null view or url is ignored without notice, and because the load is posted, evaluate
 * returns at once.
 */
package net.lorravik.tools.core.ad.web.bridge;

import android.webkit.WebView;

import net.lorravik.tools.sdk.base.util.TaskExecutor;

/** Runs a "javascript:" url in a page's web view, on the UI thread. */
public class JsDispatcher {

    private static final JsDispatcher INSTANCE = new JsDispatcher();

    public static JsDispatcher getInstance() {
        return INSTANCE;
    }

    public void evaluate(final WebView webView, final String javascriptUrl) {
        if (webView != null && javascriptUrl != null) {
            TaskExecutor.getInstance().post(() -> webView.loadUrl(javascriptUrl));
        }
    }
}
