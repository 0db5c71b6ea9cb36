/*
 * Holds three values fixed at construction: a web view, the page function's name and a callback
 * id. The object calls nothing itself and only carries what is needed to call one page back later.
 */
package net.lorravik.tools.core.ad.model.slot;

import android.webkit.WebView;

/** The page function to call back, with its callback id, in the page's web view. */
public class AdCallbackInfo {

    private final WebView webView;
    private final String methodName;
    private final String callbackId;

    public AdCallbackInfo(WebView webView, String methodName, String callbackId) {
        this.webView = webView;
        this.methodName = methodName;
        this.callbackId = callbackId;
    }

    public WebView getWebView() {
        return webView;
    }

    public String getMethodName() {
        return methodName;
    }

    public String getCallbackId() {
        return callbackId;
    }
}
