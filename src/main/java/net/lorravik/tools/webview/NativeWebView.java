/*
 * Applies the given setup in the constructor, then tells the optional web context about the new
 * view. loadUrl runs at once when called on the UI thread or when the setup has no poster, and
 * otherwise posts a UrlLoadTask. A page counts as ready only at full progress with a url set.
 */
package net.lorravik.tools.webview;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;

import net.lorravik.tools.sdk.base.util.TaskExecutor;
import net.lorravik.tools.sdk.core.ad.bridge.model.AdWebContext;
import net.lorravik.tools.sdk.core.browser.webview.setup.WebViewSetup;
import net.lorravik.tools.sdk.core.browser.webview.support.WebViewProxy;

/** The container's web view, set up with the page bridge; urls asked off the UI thread load on it. */
public class NativeWebView extends WebView implements WebViewProxy {

    private final WebViewSetup setup;

    public NativeWebView(Context context, WebViewSetup setup, AdWebContext webContext) {
        super(context);
        this.setup = setup;
        // setup.apply runs before the web context hears of the view, so the context always
        // receives a configured view.
        setup.apply(this);
        if (webContext != null) {
            webContext.onWebViewCreated(this);
        }
    }

    @Override
    public void loadUrl(String url) {
        if (TaskExecutor.isUiThread() || setup.getTaskPoster() == null) {
            super.loadUrl(url);
        } else {
            setup.getTaskPoster().postTask(new UrlLoadTask(this, url));
        }
    }

    @Override
    public boolean hasPageContent() {
        return getProgress() == 100 && getUrl() != null;
    }

    @Override
    public boolean isPageReady() {
        return hasPageContent();
    }

    @Override
    public View getCurrentView() {
        return this;
    }
}
