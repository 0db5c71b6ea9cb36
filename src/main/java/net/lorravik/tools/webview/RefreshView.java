/*
 * Wraps a full-size NativeWebView and watches the touches that pass to it without consuming any. A
 * pull is armed on touch down only when the page is scrolled to its top, and it fires onRefresh
 * once it travels more than PULL_DISTANCE downward. It cannot fire again until finishRefresh is
 * called.
 */
package net.lorravik.tools.webview;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import net.lorravik.tools.sdk.core.ad.bridge.model.AdWebContext;
import net.lorravik.tools.sdk.core.browser.webview.setup.WebViewSetup;
import net.lorravik.tools.sdk.core.widget.refresh.AdCloseListener;

/** A web view that the user pulls down, at the top of its page, to refresh. */
public class RefreshView extends FrameLayout {

    /** How far a pull must go, in pixels, to refresh. */
    static final int PULL_DISTANCE = 150;

    private final NativeWebView webView;
    private AdCloseListener refreshListener;
    private boolean refreshing;
    private float pullStart = -1;

    public RefreshView(Context context, WebViewSetup setup, AdWebContext webContext) {
        super(context);
        webView = new NativeWebView(context, setup, webContext);
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public NativeWebView getRefreshableView() {
        return webView;
    }

    public void setOnRefreshListener(AdCloseListener listener) {
        this.refreshListener = listener;
    }

    public void finishRefresh() {
        refreshing = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Recording -1 disarms the pull for touches that start below the top of the page.
                pullStart = webView.getScrollY() == 0 ? event.getY() : -1;
                break;
            case MotionEvent.ACTION_MOVE:
                // For example, a touch down at y 100 fires on the first move past y 250; clearing
                // pullStart stops repeated calls within the same gesture.
                if (pullStart >= 0 && !refreshing && event.getY() - pullStart > PULL_DISTANCE) {
                    refreshing = true;
                    pullStart = -1;
                    if (refreshListener != null) {
                        refreshListener.onRefresh();
                    }
                }
                break;
            default:
                // Up, cancel and every other action disarm the pull.
                pullStart = -1;
        }
        // Always false, so the web view still receives every event and scrolls as usual.
        return false;
    }
}
