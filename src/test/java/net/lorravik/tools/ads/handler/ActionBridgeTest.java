package net.lorravik.tools.ads.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

import net.lorravik.tools.AdBrowser;
import net.lorravik.tools.core.ads.web.request.AdConfig;
import net.lorravik.tools.sdk.ads.ui.browser.view.AdView;
import net.lorravik.tools.sdk.core.ad.listener.AdActionListener;
import net.lorravik.tools.sdk.core.browser.webview.setup.AdJsBridge;
import net.lorravik.tools.webview.AdResultCallback;
import net.lorravik.tools.webview.WebContainer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActionBridgeTest {

    private Activity activity;
    private AdView view;
    private AdActionHandler handler;
    private AdJsBridge bridge;
    /**
     * Holds one entry per onResult call, made by joining its four arguments in order.
     */
    private final List<String> results = new ArrayList<>();

    /**
     * Test double that WebContainer takes in both listener roles; it ignores URL changes and
     * records every result in results.
     */
    class Host implements AdActionListener, AdResultCallback {
        public void onUrlChange(String url) { }
        public void onResult(String tags, String ids, String css, String js) { results.add(tags + ids + css + js); }
    }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new AdView(activity);
        AdConfig params = new AdConfig(1, 2);
        params.setUrl("http://ads.test/page");
        handler = new AdActionHandler(activity, view, params);
        // Links the view back to the handler, so the handler and the view form one pair;
        // checkStatus below reads this view's readiness.
        view.setAdAction(handler, 0);
        // Only the handler is given, so the actions tested here reach the handler and nothing
        // else.
        bridge = new AdJsBridge(null, handler, null, null);
    }

    /**
     * Depth-first search that returns the first WebView in child order, testing a child itself
     * before descending into it; returns null when the tree holds none.
     */
    static WebView webViewOf(ViewGroup root) {
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof WebView) {
                return (WebView) root.getChildAt(i);
            }
            if (root.getChildAt(i) instanceof ViewGroup) {
                WebView inner = webViewOf((ViewGroup) root.getChildAt(i));
                if (inner != null) {
                    return inner;
                }
            }
        }
        return null;
    }

    /**
     * The handler gets the application context and an AdConfig with no URL; the tests expect code
     * 3 from actions that need an activity.
     */
    private AdJsBridge bridgeWithoutActivity() {
        AdView detached = new AdView(RuntimeEnvironment.getApplication());
        return new AdJsBridge(null, new AdActionHandler(RuntimeEnvironment.getApplication(), detached, new AdConfig(1, 2)), null, null);
    }

    @Test
    public void overlayActionsShowTheAdOverTheActivity() {
        assertEquals("{\"\":0}", bridge.call("requestAd", "{\"\":\"http://ads.test/overlay\"}"));
        // The overlay is added through the main looper, so the looper must be idled before the
        // content view is inspected.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The overlay is expected as the last child of the content view, after anything already
        // shown there.
        AdView overlay = (AdView) content.getChildAt(content.getChildCount() - 1);
        assertEquals("http://ads.test/overlay", shadowOf(webViewOf(overlay)).getLastLoadedUrl());
        assertEquals("{\"\":0}", bridge.call("requestActivityAd", "{\"\":\"http://ads.test/activity\"}"));

        // A missing URL argument gives code 3 for the overlay actions, while the browser actions
        // below give code 2 for the same empty object.
        assertEquals("{\"\":3}", bridge.call("requestAd", "{}"));
        assertEquals("{\"\":3}", bridge.call("requestActivityAd", "{}"));
        assertEquals("{\"\":3}", bridgeWithoutActivity().call("requestAd", "{\"\":\"http://ads.test/x\"}"));
        assertEquals("{\"\":3}", bridgeWithoutActivity().call("requestActivityAd", "{\"\":\"http://ads.test/x\"}"));
        // An unknown action name yields null, not a reply code.
        assertNull(bridge.call("noSuchAction", "{}"));
    }

    /**
     * Each call consumes one started intent, so calls must match browser actions one to one; the
     * AdConfig comes back from the intent's serializable extra.
     */
    private AdConfig nextBrowserPage() {
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AdBrowser.class.getName(), started.getComponent().getClassName());
        return (AdConfig) started.getSerializableExtra("");
    }

    @Test
    public void browserActionsOpenTheAdBrowser() {
        assertEquals("{\"\":0}", bridge.call("requestAds", "{\"\":[{\"\":\"http://ads.test/batch\"}]}"));
        assertEquals("http://ads.test/batch", nextBrowserPage().getUrl());
        assertEquals("{\"\":0}", bridge.call("requestPlacement", "{\"\":\"http://ads.test/placement\"}"));
        assertEquals("http://ads.test/placement", nextBrowserPage().getUrl());
        // A numeric argument is turned into URL text, so 7 arrives as "7".
        assertEquals("{\"\":0}", bridge.call("requestPlacement", "{\"\":7}"));
        assertEquals("7", nextBrowserPage().getUrl());
        assertEquals("{\"\":0}", bridge.call("openBrowser", "{\"\":\"http://ads.test/open\"}"));
        AdConfig merged = nextBrowserPage();
        assertEquals("http://ads.test/open", merged.getUrl());
        // openBrowser keeps the handler's own config values: the level 1 from setUp's AdConfig(1,
        // 2) survives while the URL is replaced.
        assertEquals(1, merged.getAdLevel());

        assertEquals("{\"\":2}", bridge.call("requestAds", "{}"));
        assertEquals("{\"\":2}", bridge.call("requestPlacement", "{}"));
        assertEquals("{\"\":2}", bridge.call("openBrowser", "{}"));
        assertEquals("{\"\":3}", bridgeWithoutActivity().call("requestAds", "{\"\":[{\"\":\"http://ads.test/batch\"}]}"));
    }

    @Test
    public void callbackAndStatusActions() {
        WebContainer container = new WebContainer(activity, handler, 0, new Host(), null, null, 0, null, null);
        // WebContainer registers its own AdJsBridge on its WebView under AdJsBridge.NAME; fetching
        // it through the shadow gives a bridge whose result callback is Host.
        AdJsBridge pageBridge = (AdJsBridge) shadowOf(webViewOf((ViewGroup) container.getCurrentView())).getJavascriptInterface(AdJsBridge.NAME);
        assertEquals("{\"\":0}", pageBridge.call("callback", "{\"\":\"[1]\"}"));
        // One callback with "[1]" produced a single onResult call with "[1]" in all four
        // arguments, joined here into "[1][1][1][1]".
        assertEquals(List.of("[1][1][1][1]"), results);
        // setUp's bridge was built without a result callback, so the same call gives code 4 here.
        assertEquals("{\"\":4}", bridge.call("callback", "{\"\":\"[1]\"}"));

        // The page has not finished loading yet, so the status check gives 3.
        assertEquals("{\"\":3}", bridge.call("checkStatus", "{}"));
        WebView page = webViewOf(view);
        // Simulates the end of the page load through the view's own WebViewClient, which marks the
        // view ready and turns the status code to 0.
        shadowOf(page).getWebViewClient().onPageFinished(page, "http://ads.test/page");
        assertEquals("{\"\":0}", bridge.call("checkStatus", "{}"));
        assertTrue(view.isReady());
    }
}
