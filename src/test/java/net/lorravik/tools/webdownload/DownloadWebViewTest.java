/*
 * Tests the wait in DownloadWebView without loading any page: the view is a Runnable whose run
 * waits for a download, and endWait cuts that wait short. If onDownloadStart came first, the
 * callback sees onDownloadStart and then onWebViewDone. Otherwise it sees only onDownloadTimeout
 * for the page URL.
 */
package net.lorravik.tools.webdownload;

import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.lorravik.tools.core.common.download.info.DownloadInfo;
import net.lorravik.tools.sdk.core.download.callback.WebDownloadCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadWebViewTest {

    /**
     * Records each callback as one line of text, so a test compares the whole sequence at once.
     */
    static class Calls implements WebDownloadCallback {
        final List<String> calls = new CopyOnWriteArrayList<>();
        public void onDownloadStart(DownloadWebView view, DownloadInfo info, String userAgent, String disposition, String mimetype) {
            calls.add("start " + info.getUrl() + " from " + info.getPageUrl() + " as " + info.getUserAgent() + " len " + info.getContentLength() + " " + mimetype);
        }
        public void onDownloadTimeout(DownloadWebView view, DownloadInfo info) { calls.add("timeout " + info.getUrl()); }
        public void onWebViewDone(DownloadWebView view) { calls.add("done"); }
    }

    /** Runs the view's wait on a worker and cuts it short. */
    private static void endWait(DownloadWebView view) throws InterruptedException {
        Thread waiter = new Thread(view);
        waiter.start();
        // Interrupting at once ends the wait early so neither test sits out a full timeout. join
        // gives up after five seconds.
        waiter.interrupt();
        waiter.join(5000);
    }

    @Test
    public void pageDownloadReachesCallbackThenDone() throws Exception {
        Calls calls = new Calls();
        DownloadWebView view = new DownloadWebView(RuntimeEnvironment.getApplication(), calls, "http://page/app", "GameAgent/1");
        // The DownloadInfo carries the constructor's GameAgent/1 instead of the WebViewAgent
        // passed here, and keeps the length 42.
        view.onDownloadStart("http://cdn/app.apk", "WebViewAgent", "attachment", "application/vnd.android.package-archive", 42);
        endWait(view);
        assertEquals(List.of("start http://cdn/app.apk from http://page/app as GameAgent/1 len 42 application/vnd.android.package-archive", "done"), calls.calls);
    }

    @Test
    public void noDownloadEndsInTimeout() throws Exception {
        Calls calls = new Calls();
        endWait(new DownloadWebView(RuntimeEnvironment.getApplication(), calls, "http://page/none", "GameAgent/1"));
        assertEquals(List.of("timeout http://page/none"), calls.calls);
    }
}
