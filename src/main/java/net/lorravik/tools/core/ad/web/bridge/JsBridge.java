/*
 * Maps callback ids to web views in a concurrent map held by one shared instance, so a later
 * callback can reach the page that registered it. Calling register with an id already in use
 * replaces the earlier view.
 */
package net.lorravik.tools.core.ad.web.bridge;

import android.webkit.WebView;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.lorravik.tools.sdk.base.util.TaskExecutor;

/** The web views that wait for a callback, by callback id; callbacks run on the UI thread. */
public class JsBridge {

    private static final JsBridge INSTANCE = new JsBridge();

    private final Map<String, WebView> views = new ConcurrentHashMap<>();

    public static JsBridge getInstance() {
        return INSTANCE;
    }

    public void register(String callbackId, WebView webView) {
        views.put(callbackId, webView);
    }

    /** Runs the "javascript:" url in the view registered under the id; false when there is none. */
    public boolean callJs(String callbackId, final String javascriptUrl) {
        // The id is checked for null first because ConcurrentHashMap rejects null keys. The result
        // is true only when a view is found and the executor accepts the posted load.
        final WebView view = callbackId == null ? null : views.get(callbackId);
        return view != null && TaskExecutor.getInstance().post(() -> view.loadUrl(javascriptUrl));
    }
}
