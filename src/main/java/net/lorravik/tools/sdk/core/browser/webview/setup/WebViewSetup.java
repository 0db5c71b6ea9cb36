/*
 * Collects a container's collaborators through setters, then wires a web view in one apply call.
 * apply turns on JavaScript, DOM storage and file access, adds an AdJsBridge built from the ad
 * action, session and listener, and installs a view client and a chrome client that forward page
 * events to the client callback. The bridge's parts are copied in when apply runs, so their
 * setters must come first; the client callback is read on every event, so it may be set or changed
 * afterwards.
 */
package net.lorravik.tools.sdk.core.browser.webview.setup;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import net.lorravik.tools.ads.handler.AdAction;
import net.lorravik.tools.ads.handler.AdListener;
import net.lorravik.tools.ads.handler.JsSession;
import net.lorravik.tools.sdk.core.browser.webview.support.RunnablePoster;
import net.lorravik.tools.sdk.core.browser.webview.support.WebClientCallback;

/**
 * How a container's web view is set up: its settings, its clients reporting to the container, and
 * the page bridge to the ad environment. The app id and secret key are kept for the pages.
 */
public class WebViewSetup {

    private int flags;
    private JsSession jsSession;
    private WebClientCallback clientCallback;
    private RunnablePoster taskPoster;
    private String appId;
    private String secretKey;
    private AdAction adAction;
    private AdListener adListener;

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public void setJsSession(JsSession jsSession) {
        this.jsSession = jsSession;
    }

    public void setClientCallback(WebClientCallback clientCallback) {
        this.clientCallback = clientCallback;
    }

    public void setTaskPoster(RunnablePoster taskPoster) {
        this.taskPoster = taskPoster;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    public void setAdAction(AdAction adAction) {
        this.adAction = adAction;
    }

    /** Who hears the actions' results, such as an AdResultCallback. */
    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }


    public RunnablePoster getTaskPoster() {
        return taskPoster;
    }


    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    public void apply(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        // Added before any page loads, because an injected object becomes visible to pages only
        // from the next load on.
        webView.addJavascriptInterface(new AdJsBridge(webView, adAction, jsSession, adListener), AdJsBridge.NAME);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // A null callback makes every forwarded event a no-op.
                if (clientCallback != null) {
                    clientCallback.onWebPageStarted(view, url, favicon);
                    // Every page start also counts as a url change, reported right after the start
                    // with the same url.
                    clientCallback.onWebUrlChanged(view, url);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (clientCallback != null) {
                    clientCallback.onWebPageFinished(view, url);
                }
            }

            @Override
            @SuppressWarnings("deprecation")
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if (clientCallback != null) {
                    clientCallback.onWebReceivedError(view, errorCode, description, failingUrl);
                }
            }

            @Override
            @SuppressWarnings("deprecation")
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Without a callback this answers false, so the web view loads the url itself;
                // otherwise the callback decides.
                return clientCallback != null && clientCallback.shouldOverrideWebUrl(view, url);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress comes from the chrome client, as WebViewClient has no progress
                // callback.
                if (clientCallback != null) {
                    clientCallback.onWebProgressChanged(view, newProgress);
                }
            }
        });
    }
}
