/*
 * A web view that records the urls it is asked to load instead of loading them, so tests can read
 * the JavaScript calls.
 */
package net.lorravik.tools.testing;

import android.content.Context;
import android.webkit.WebView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A page's web view that keeps every url it is asked to load. */
public class RecordingWebView extends WebView {

    /**
     * Copy-on-write, since tasks may load urls from other threads while the test reads the list.
     */
    public final List<String> urls = new CopyOnWriteArrayList<>();

    public RecordingWebView(Context context) {
        super(context);
    }

    @Override
    public void loadUrl(String url) {
        urls.add(url);
    }
}
