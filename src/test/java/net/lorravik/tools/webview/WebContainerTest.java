/*
 * Tests WebContainer, which puts a WebView and an ErrorView in one root and reports URL changes to
 * a callback. Robolectric's WebView shadow records loads and history. The tests call the
 * WebViewClient callbacks themselves to act out page start, finish and errors. With flags 0x40,
 * loads wait until LocalResourceManager reports its resources loaded.
 */
package net.lorravik.tools.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import net.lorravik.tools.ads.handler.AdActionHandler;
import net.lorravik.tools.core.ads.config.ConfigManager;
import net.lorravik.tools.core.ads.web.request.AdConfig;
import net.lorravik.tools.sdk.core.browser.webview.support.LocalResourceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebContainerTest {

    private Activity activity;
    /**
     * Last URL given to the container's change callback.
     */
    private String changedUrl;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private WebContainer container(int flags) {
        // Only the handler, the flags and the URL callback matter to these tests; the other
        // arguments are null or 0.
        return new WebContainer(activity, new AdActionHandler(activity, null, new AdConfig(0, 0)), flags,
                url -> changedUrl = url, null, null, 0, null, null);
    }

    /**
     * Scans only the direct children of the container's root for the first view of the type.
     * Nested views are not found, and a miss gives null.
     */
    private static <T extends View> T child(WebContainer container, Class<T> type) {
        android.view.ViewGroup root = (android.view.ViewGroup) container.getCurrentView();
        for (int i = 0; i < root.getChildCount(); i++) {
            if (type.isInstance(root.getChildAt(i))) {
                return type.cast(root.getChildAt(i));
            }
        }
        return null;
    }

    private static WebView page(WebContainer container) {
        return child(container, WebView.class);
    }

    @Test
    public void loadsAndShowsProgressUntilThePageFinishes() throws Exception {
        WebContainer container = container(0);
        WebView page = page(container);
        container.loadUrl("http://pages.test/a");
        assertEquals("http://pages.test/a", shadowOf(page).getLastLoadedUrl());

        // Starting a page reports its URL to the callback and shows the progress view.
        shadowOf(page).getWebViewClient().onPageStarted(page, "http://pages.test/a", null);
        assertEquals("http://pages.test/a", changedUrl);
        assertEquals(View.VISIBLE, container.progressView.getVisibility());
        // Real time passes before idling so the label is updated to the loading text, a space and
        // a one- or two-digit percent.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        String label = ((TextView) container.progressView.getChildAt(1)).getText().toString();
        assertTrue(label, label.matches(ConfigManager.getLoadingText() + " \\d{1,2}%"));

        shadowOf(page).getWebViewClient().onPageFinished(page, "http://pages.test/a");
        assertEquals(View.GONE, container.progressView.getVisibility());

        // Two history entries let the container go back and then forward, and each call reaches
        // the WebView exactly once.
        shadowOf(page).pushEntryToHistory("http://pages.test/a");
        shadowOf(page).pushEntryToHistory("http://pages.test/c");
        assertTrue(container.canGoBack());
        container.goBack();
        assertTrue(container.canGoForward());
        container.goForward();
        assertEquals(1, shadowOf(page).getGoBackInvocations());
        assertEquals(1, shadowOf(page).getGoForwardInvocations());
    }

    @Test
    public void errorViewRetriesOrClosesTheActivity() {
        WebContainer container = container(0);
        WebView page = page(container);
        container.loadUrl("http://pages.test/broken");
        // An error swaps the page for the ErrorView, which becomes VISIBLE while the WebView goes
        // GONE.
        shadowOf(page).getWebViewClient().onReceivedError(page, -2, "offline", "http://pages.test/broken");
        ErrorView error = child(container, ErrorView.class);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(View.GONE, page.getVisibility());

        // Retry swaps them back without finishing the activity; only close finishes it.
        error.getRetryButton().performClick();
        assertEquals(View.GONE, error.getVisibility());
        assertEquals(View.VISIBLE, page.getVisibility());
        assertFalse(activity.isFinishing());
        error.getCloseButton().performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void localModeKeepsRequestsUntilResourcesAreReady() {
        // With unpacking started, a container in local mode holds the URL instead of loading it.
        LocalResourceManager.getInstance().onUnpackStart();
        WebContainer container = container(0x40);
        WebView page = page(container);
        container.loadUrl("http://pages.test/null/index.html");
        assertNull(shadowOf(page).getLastLoadedUrl());
        LocalResourceManager.getInstance().onLoaded();
        shadowOf(Looper.getMainLooper()).idle();
        // When onLoaded runs, the held load is posted to the main looper with null dropped from
        // the path, leaving a double slash.
        assertEquals("http://pages.test//index.html", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void urlLoadTaskAndOffThreadLoadsReachTheView() throws Exception {
        WebContainer container = container(0);
        WebView page = page(container);
        // UrlLoadTask.run loads on the calling thread. The worker's load is checked only after the
        // main looper idles, so a load posted to the main thread also counts.
        new UrlLoadTask(page, "http://pages.test/task").run();
        assertEquals("http://pages.test/task", shadowOf(page).getLastLoadedUrl());
        Thread worker = new Thread(() -> page.loadUrl("http://pages.test/worker"));
        worker.start();
        worker.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://pages.test/worker", shadowOf(page).getLastLoadedUrl());
    }
}
