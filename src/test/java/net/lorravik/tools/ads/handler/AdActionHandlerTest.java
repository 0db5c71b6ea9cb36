/*
 * Tests AdActionHandler against a LoopbackServer that answers /ad with a short body and /app.apk
 * with 64 zero bytes. The tests cover loading or posting a config's URL into an AdView, AdBrowser
 * showing an AdConfig passed as an intent extra, and the calls that fetch ad content and store and
 * schedule ads through the URLs set on ConfigManager. Those URLs are static, so tearDown clears
 * them and closes the server; otherwise they would carry into later tests.
 */
package net.lorravik.tools.ads.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import net.lorravik.tools.AdBrowser;
import net.lorravik.tools.core.ad.data.app.AdEffect;
import net.lorravik.tools.core.ad.data.app.AdItem;
import net.lorravik.tools.core.ad.data.app.AppDetail;
import net.lorravik.tools.core.ad.model.slot.AdSlot;
import net.lorravik.tools.core.ads.config.ConfigManager;
import net.lorravik.tools.core.ads.model.request.AdRequest;
import net.lorravik.tools.core.ads.web.request.AdConfig;
import net.lorravik.tools.sdk.ads.ui.browser.view.AdView;
import net.lorravik.tools.sdk.core.ad.AdResultCode;
import net.lorravik.tools.testing.LoopbackServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdActionHandlerTest {

    private LoopbackServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = new LoopbackServer().respond("/ad", "<ad/>".getBytes()).respond("/app.apk", new byte[64]);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        ConfigManager.setAdUrl(null);
        ConfigManager.setReportUrl(null);
        server.close();
    }

    /**
     * Links the view and the handler both ways, as ActionBridgeTest's setUp does, and returns the
     * handler.
     */
    private AdActionHandler handler(AdConfig params, AdView view) {
        AdActionHandler handler = new AdActionHandler(activity, view, params);
        view.setAdAction(handler, 0);
        return handler;
    }

    @Test
    public void requestAdLoadsOrPostsTheUrlIntoItsView() {
        AdConfig params = new AdConfig(0, 0);
        params.setUrl("http://ads.test/get");
        AdView view = new AdView(activity);
        assertEquals(AdResultCode.Success, handler(params, view).requestAd());
        WebView page = ActionBridgeTest.webViewOf(view);
        assertEquals("http://ads.test/get", shadowOf(page).getLastLoadedUrl());

        AdConfig posted = new AdConfig(0, 0);
        posted.setUrl("http://ads.test/post");
        // Request method 2 with post data takes the posting path named in the test; the check
        // below only proves that the first view's page was left alone.
        posted.setRequestMethod(2);
        posted.setPostData("k=v");
        AdView postView = new AdView(activity);
        assertEquals(AdResultCode.Success, handler(posted, postView).requestAd());
        assertEquals("http://ads.test/get", shadowOf(page).getLastLoadedUrl());
        // A null view gives the Exception result code instead of throwing.
        assertEquals(AdResultCode.Exception, new AdActionHandler(activity, null, params).requestAd());
    }

    @Test
    public void browserShowsTheParamsPage() {
        AdConfig params = new AdConfig(0, 0);
        params.setUrl("http://ads.test/browse");
        // AdBrowser reads its AdConfig from the same extra key that ActionBridgeTest's
        // nextBrowserPage reads.
        AdBrowser browser = Robolectric.buildActivity(AdBrowser.class,
                new Intent(activity, AdBrowser.class).putExtra("", params)).setup().get();
        assertEquals("http://ads.test/browse", shadowOf(ActionBridgeTest.webViewOf(browser.findViewById(android.R.id.content))).getLastLoadedUrl());
    }

    @Test
    public void scheduleStoreAndContentReachTheirServers() throws Exception {
        ConfigManager.setAdUrl(server.url("/ad"));
        ConfigManager.setReportUrl(server.url("/report"));
        // The second AdConfig argument, 5, shows up as flags=5 in the posted body below.
        AdActionHandler handler = handler(new AdConfig(0, 5), new AdView(activity));
        assertEquals("<ad/>", handler.getAdContent("page data", "x"));
        // The body is form-encoded, so the space in "page data" is sent as '+'.
        assertTrue(server.requests.get(0).startsWith("POST /ad data=page+data&extra=x&flags=5"));
        AdRequest request = new AdRequest("ad9", "com.example.nine", "Nine");
        assertEquals("<ad/>", handler.getAdContentFromRequest(request));

        assertEquals(AdResultCode.Success, handler.storeAd(4, request));
        AdItem item = new AdItem("ad9", new AdEffect(server.url("/app.apk"), null), new AppDetail("Nine", "com.example.nine"));
        assertEquals(AdResultCode.Success, handler.scheduleAd(new AdSlot(item, request), null));
        // Scheduling runs partly on the main looper and partly off it, so the test idles the
        // looper and then polls for up to 5 s until four requests have arrived.
        shadowOf(Looper.getMainLooper()).idle();
        long end = System.currentTimeMillis() + 5000;
        while (server.requests.size() < 4 && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        // The report carries type=4 from storeAd(4, ...) and the request's ad id; the apk is
        // fetched from the AdEffect URL.
        assertTrue(server.requests.stream().anyMatch(r -> r.startsWith("POST /report type=4&adId=ad9")));
        assertTrue(server.requests.stream().anyMatch(r -> r.startsWith("GET /app.apk")));

        ConfigManager.setAdUrl(null);
        // With no ad URL set, getAdContent returns null.
        assertNull(handler.getAdContent("page data", "x"));
    }
}
