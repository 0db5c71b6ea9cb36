/*
 * An overlay FrameLayout that holds a WebContainer's current view and acts as the container's load
 * listener. setAdAction must come before any load; until then both load methods return false. The
 * kept ad id is the last loaded url and is the key for both JsRegistry's script and ClickTracker's
 * url, so readiness, the injected script and click tracking all follow the most recent load.
 */
package net.lorravik.tools.sdk.ads.ui.browser.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import net.lorravik.tools.ads.handler.AdAction;
import net.lorravik.tools.network.http.client.TextRequestTask;
import net.lorravik.tools.sdk.base.util.TaskExecutor;
import net.lorravik.tools.sdk.core.browser.webview.support.WebLoadListener;
import net.lorravik.tools.webjs.ClickTracker;
import net.lorravik.tools.webjs.JsRegistry;
import net.lorravik.tools.webview.WebContainer;

/**
 * The overlay that shows an ad page in a container with the page bridge. Once the page has loaded
 * it is ready and runs the script registered for its ad; the first touch asks the ad's
 * click-tracking url.
 */
public class AdView extends FrameLayout implements WebLoadListener {

    /**
     * Null until setAdAction runs.
     */
    private WebContainer container;
    private String adId;
    /**
     * True only between a page finishing and the next page start, page error or prepareLoad.
     */
    private boolean ready;
    /**
     * Never reset, so one view reports at most one click across all its loads.
     */
    private boolean clickTracked;
    /**
     * The last index passed to updateState; -1 until then.
     */
    private int index = -1;

    public AdView(Context context) {
        super(context);
    }

    /** Builds the container whose pages act on the given ad environment. */
    public void setAdAction(AdAction adAction, int flags) {
        // Each call builds a new container and adds its view as another child, leaving any earlier
        // one in place.
        container = new WebContainer(getContext(), adAction, flags, null, null, null, 0, null, null);
        container.setListener(this);
        addView(container.getCurrentView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void prepareLoad() {
        ready = false;
        setVisibility(View.VISIBLE);
    }

    /** Loads the ad's page; its url is the ad's id. */
    public boolean loadPageUrl(String url) {
        if (container == null || url == null) {
            return false;
        }
        // The url is also the ad id used for the script and click lookups.
        adId = url;
        container.loadUrl(url);
        return true;
    }

    public boolean loadPostUrl(String url, byte[] postData) {
        if (container == null || url == null) {
            return false;
        }
        adId = url;
        container.postUrl(url, postData);
        return true;
    }

    /** The page's state for the ad at the index: state 0 hides the overlay, 1 shows it; a value from 0 to 1 is its opacity. */
    public boolean updateState(int index, int state, float value) {
        this.index = index;
        // Other states leave visibility unchanged. For example, state 1 with value 0.5 shows the
        // overlay half transparent, while state 2 with value -1 changes only index.
        if (state == 0) {
            setVisibility(View.GONE);
        } else if (state == 1) {
            setVisibility(View.VISIBLE);
        }
        if (value >= 0 && value <= 1) {
            setAlpha(value);
        }
        return true;
    }

    public boolean isReady() {
        return ready;
    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap favicon) {
        ready = false;
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        ready = true;
        String js = JsRegistry.getInstance().getJs(adId);
        if (js != null) {
            // The script runs through a javascript: url once per finished load, so a reload runs
            // it again.
            webView.loadUrl("javascript:" + js);
        }
    }

    @Override
    public void onPageError(WebView webView, int errorCode, String description, String failingUrl) {
        ready = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // The click url is looked up on every intercepted event, not only on a down event.
        final String clickUrl = ClickTracker.getInstance().getClickUrl(adId);
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && clickUrl != null && !clickTracked) {
            clickTracked = true;
            final Context appContext = getContext().getApplicationContext();
            // The request runs on the background pool with the application context, so it holds
            // neither the view nor its activity; its body is ignored.
            TaskExecutor.getInstance().execute(() -> TextRequestTask.get(appContext, clickUrl));
        }
        // Returning false never takes the gesture away from the web view below.
        return false;
    }
}
