/*
 * Checks that an offers-list task fetches a list from a local server, marks each ad by install and
 * cache state, saves new ads, reports one blacklist, and calls back into a registered web view.
 * setUp installs three packages and seeds the ad cache with one in-progress ad. run() points the
 * offers URL at a server path, runs the task on the test thread, drains the main looper and
 * returns the last JavaScript url the page received. Static config and the cache singleton are
 * shared across tests, so setUp and tearDown reset them.
 */
package net.lorravik.tools.os.offerlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Looper;

import java.util.Collections;
import java.util.List;

import net.lorravik.tools.ads.cache.AdCacheManager;
import net.lorravik.tools.ads.cache.AdInfo;
import net.lorravik.tools.core.ad.tracking.ts.TsManager;
import net.lorravik.tools.core.ad.web.bridge.JsBridge;
import net.lorravik.tools.core.ads.config.ConfigManager;
import net.lorravik.tools.os.OffersBrowserConfig;
import net.lorravik.tools.os.OffersManager;
import net.lorravik.tools.sdk.core.browser.webview.setup.AdJsBridge;
import net.lorravik.tools.testing.LoopbackServer;
import net.lorravik.tools.testing.RecordingWebView;
import net.lorravik.tools.testing.Singletons;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OffersListTaskTest {

    /**
     * Six ads: three whose packages setUp installs, one that is not installed, one with wadid 0,
     * and one with no pn; the tests below expect each kind to be handled differently.
     */
    private static final String LIST = "{\"d\":{\"rsd\":\"R1\",\"e\":\"E1\",\"u\":\"金币\",\"ts\":1,\"ad\":["
            + "{\"wadid\":11,\"pn\":\"com.installed\",\"name\":\"Inst\",\"isr\":0},"
            + "{\"wadid\":12,\"pn\":\"com.running\",\"name\":\"Run\",\"isr\":0},"
            + "{\"wadid\":13,\"pn\":\"com.external\",\"isr\":0,\"urlt\":1,\"url\":\"http://ext.test\"},"
            + "{\"wadid\":14,\"pn\":\"com.fresh\",\"name\":\"Fresh\",\"isr\":0},"
            + "{\"wadid\":0,\"pn\":\"com.nowadid\"},"
            + "{\"wadid\":15,\"name\":\"NoPackage\"}]}}";

    private final Application context = RuntimeEnvironment.getApplication();
    private LoopbackServer server;
    private RecordingWebView page;

    @Before
    public void setUp() throws Exception {
        // The cache is a static singleton, so it is cleared first to bind it to this test's
        // application and drop earlier tests' ads.
        Singletons.reset(AdCacheManager.class, "instance");
        // Besides the full list, /bare has no "d" and /noads has a "d" without "ad"; any other
        // path echoes the request and /missing answers 404.
        server = new LoopbackServer().respond("/list", LIST.getBytes("UTF-8"))
                .respond("/bare", "{\"x\":1}".getBytes()).respond("/noads", "{\"d\":{\"u\":\"x\"}}".getBytes());
        // Report posts go to the same server, so they show up in server.requests after the list
        // request.
        ConfigManager.setReportUrl(server.url("/report"));
        page = new RecordingWebView(context);
        // The task is built with the name "cb", and its callback reaches this recording view
        // through the bridge registered under that name.
        JsBridge.getInstance().register("cb", page);
        for (String pkg : new String[] {"com.installed", "com.running", "com.external"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            shadowOf(context.getPackageManager()).installPackage(info);
        }
        // Only com.running is in the cache, with the in-progress flag set, so it is installed and
        // known while com.installed is installed and unknown.
        AdInfo running = new AdInfo();
        running.setPackageName("com.running");
        running.setWadId("12");
        running.setInProgressFlag(1);
        AdCacheManager.getInstance(context).saveAds(Collections.singletonList(running));
    }

    @After
    public void tearDown() {
        // These settings are static and would carry into the next test if left set.
        ConfigManager.setOffersUrl(null);
        ConfigManager.setReportUrl(null);
        OffersManager.setUsingServerCallBack(false);
        server.close();
    }

    private String run(String path) {
        ConfigManager.setOffersUrl(server.url(path));
        // The ints 1 to 6 reach the request body as style, orientation, from, count, mode and aid,
        // in that order.
        new OffersListTask(context, "cb", 42, "onList", 1, 2, 3, 4, 5, 6).run();
        // The callback is posted to the main looper, so it only reaches the page once the looper
        // is idled.
        shadowOf(Looper.getMainLooper()).idle();
        return page.urls.get(page.urls.size() - 1);
    }

    @Test
    public void listIsSavedCalledBackAndBlacklistReported() throws Exception {
        String callback = run("/list");
        // 42 is the request id given to the task and 0 marks success; the rest is the list JSON,
        // closed by ")".
        assertTrue(callback, callback.startsWith("javascript:onList(42,0,{"));

        // The trailing ")" is cut off so that only the JSON object is parsed.
        JSONArray ads = new JSONObject(callback.substring("javascript:onList(42,0,".length(), callback.length() - 1))
                .getJSONObject("d").getJSONArray("ad");
        // Index 0 is com.installed, which is expected to get a local "a" of 1, while com.fresh at
        // index 3 gets 0.
        assertEquals(1, ads.getJSONObject(0).getJSONObject("localr").getInt("a"));
        // com.running is installed and in progress in the cache, and it is expected to carry a
        // local "e" of 1.
        assertEquals(1, ads.getJSONObject(1).getJSONObject("localr").getInt("e"));
        assertEquals(0, ads.getJSONObject(3).getJSONObject("localr").getInt("a"));
        // The ad without pn at index 5 is expected to get no local state at all.
        assertFalse(ads.getJSONObject(5).has("localr"));

        AdCacheManager cache = AdCacheManager.getInstance(context);
        assertEquals("14", cache.getAdByPackage("com.fresh").getWadId());
        assertEquals("Fresh", cache.getAdByPackage("com.fresh").getAppName());
        // The saved list must not clear the in-progress flag of an ad that was already cached.
        assertEquals(1, cache.getAdByPackage("com.running").getInProgressFlag());
        // An ad with wadid 0 is not expected to be saved.
        assertNull(cache.getAdByPackage("com.nowadid"));
        // Only com.installed is reported: com.running is already cached and com.external has urlt
        // 1.
        assertEquals(List.of("POST /report blacklist=com.installed"), server.requests.subList(1, server.requests.size()));
        assertTrue(server.requests.get(0).startsWith("POST /list style=1&orientation=2&from=3&count=4&mode=5&aid=6"));
        // The list's rsd and e values are expected to be kept in the offers_server preferences.
        assertEquals("R1", context.getSharedPreferences("offers_server", Context.MODE_PRIVATE).getString("rsd", null));
        assertEquals("E1", context.getSharedPreferences("offers_server", Context.MODE_PRIVATE).getString("e", null));
    }

    @Test
    public void serverUnitAppliesUnlessTheServerCallsBack() {
        // With no unit set, the list's u value is expected to become the points unit and its ts to
        // become the tracking parameter.
        OffersBrowserConfig.setPointsUnit(null);
        run("/list");
        assertEquals("金币", OffersBrowserConfig.getPointsUnit());
        assertEquals("ts=1", TsManager.getInstance().getParameter());

        OffersBrowserConfig.setPointsUnit("分");
        // Once the server calls back, the list's unit must not replace the one set here, and the
        // points layout is expected to be hidden.
        OffersManager.setUsingServerCallBack(true);
        run("/list");
        assertEquals("分", OffersBrowserConfig.getPointsUnit());
        assertFalse(OffersBrowserConfig.isPointsLayoutVisbility());
    }

    @Test
    public void failuresAndListsWithoutAdsCallBackWithoutSaving() {
        // A 404 gives a status of 1 and no JSON argument.
        assertEquals("javascript:onList(42,1)", run("/missing"));
        // Lists without ads are passed to the page unchanged with status 0.
        assertEquals("javascript:onList(42,0,{\"x\":1})", run("/bare"));
        assertEquals("javascript:onList(42,0,{\"d\":{\"u\":\"x\"}})", run("/noads"));
        assertNull(AdCacheManager.getInstance(context).getAdByPackage("com.fresh"));
        // Three list requests and nothing else: with no ads, no report is posted.
        assertEquals(3, server.requests.size());
    }

    @Test
    public void thePagesBridgeStartsTheTask() throws Exception {
        ConfigManager.setOffersUrl(server.url("/missing"));
        RecordingWebView wall = new RecordingWebView(context);
        // Here the bridge starts the task itself, off the test thread, so the test has to poll for
        // the callback.
        new AdJsBridge(wall, null, null, null).requestOffers("wall", 7, "onWall", 0, 0, 0, 10, 0, 0);
        long end = System.currentTimeMillis() + 5000;
        // Polls for up to five seconds, idling the main looper each time so the posted callback
        // can run.
        while (wall.urls.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(List.of("javascript:onWall(7,1)"), wall.urls);
    }
}
