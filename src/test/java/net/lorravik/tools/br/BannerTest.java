/*
 * Tests the banner AdView against a LoopbackServer whose /ads reply lists two ads, each with a
 * landing URL and an image on the same server, 32 and 64 pixels wide. setUp points ConfigManager's
 * ad URL there and grants BannerManager.PERMISSIONS; tearDown clears the static URL. Attaching a
 * view starts loading; the main looper then shows the first ad and switches ads every
 * AdStateController.ROTATE_MILLIS while the view stays attached and visible. Listener events
 * gather in heard, a CopyOnWriteArrayList so the polling test thread can read it while it grows.
 */
package net.lorravik.tools.br;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.lorravik.tools.core.ads.config.ConfigManager;
import net.lorravik.tools.testing.Images;
import net.lorravik.tools.testing.LoopbackServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BannerTest {

    private LoopbackServer server;
    private Activity activity;
    private ViewGroup content;
    private final List<String> heard = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        server = new LoopbackServer().respond("/b1.png", Images.png(32, 5)).respond("/b2.png", Images.png(64, 10));
        server.respond("/ads", ("[{\"spotid\":1,\"app\":\"http://land.test/1\",\"url\":\"" + server.url("/b1.png") + "\"},"
                + "{\"spotid\":2,\"app\":\"http://land.test/2\",\"url\":\"" + server.url("/b2.png") + "\"}]").getBytes());
        ConfigManager.setAdUrl(server.url("/ads"));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        content = activity.findViewById(android.R.id.content);
        shadowOf(activity.getApplication()).grantPermissions(BannerManager.PERMISSIONS);
    }

    @After
    public void tearDown() {
        ConfigManager.setAdUrl(null);
        server.close();
    }

    /**
     * Records each listener event as a word in heard and returns the same view so the call can
     * wrap a constructor.
     */
    private AdView banner(AdView view) {
        view.setAdListener(new AdViewListener() {
            public void onReceivedAd(AdView v) { heard.add("received"); }
            public void onSwitchedAd(AdView v) { heard.add("switched"); }
            public void onFailedToReceivedAd(AdView v) { heard.add("failed"); }
        });
        return view;
    }

    /**
     * Idles the main looper on every pass because the results arrive through it; after 5 s it
     * gives up without failing and leaves the next assertion to report the problem.
     */
    private void awaitHeard(int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (heard.size() < count && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * The first child's drawable width tells which ad is shown: 32 for the first, 64 for the
     * second.
     */
    private static int shownWidth(AdView view) {
        return ((ImageView) view.getChildAt(0)).getDrawable().getIntrinsicWidth();
    }

    @Test
    public void attachedBannerShowsTheServersAdsInTurnUntilDetachedOrHidden() throws Exception {
        AdView view = banner(new AdView(activity));
        content.addView(view);
        awaitHeard(1);
        assertEquals(List.of("received"), heard);
        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals(32, shownWidth(view));
        // Advancing the clock by one rotation period switches to the second ad.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AdStateController.ROTATE_MILLIS));
        assertEquals(List.of("received", "switched"), heard);
        assertEquals(64, shownWidth(view));

        view.setVisibility(View.GONE);
        // While the view is GONE, two full rotation periods produce no new event.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AdStateController.ROTATE_MILLIS * 2));
        assertEquals(2, heard.size());
        // Losing focus and then becoming visible again yields exactly one more event.
        view.onWindowFocusChanged(false);
        view.setVisibility(View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, heard.size());

        content.removeView(view);
        // After the view is removed, rotation stops: no new events and no new requests beyond the
        // three already made.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AdStateController.ROTATE_MILLIS * 2));
        assertEquals(3, heard.size());
        assertEquals(3, server.requests.size());
    }

    @Test
    public void missingPermissionShowsTheNoticeAndNoAds() throws Exception {
        // Withdraws the INTERNET permission that setUp granted.
        shadowOf(activity.getApplication()).denyPermissions("android.permission.INTERNET");
        AdView view = banner(new AdView(activity, AdSize.FIT_SCREEN));
        content.addView(view);
        // The real sleep lets any loading work start before the looper is idled, so the empty
        // request list below is meaningful.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        // The notice is a WebView shown as the first child, and its content names the missing
        // permission.
        WebView notice = (WebView) view.getChildAt(0);
        assertTrue(shadowOf(notice).getLastLoadData().data.contains("android.permission.INTERNET"));
        assertEquals(View.VISIBLE, view.getVisibility());
        assertTrue(server.requests.isEmpty());
        assertTrue(heard.isEmpty());
    }

    @Test
    public void zeroSizeDisablesOnlyThatBanner() throws Exception {
        AdView normal = banner(new AdView(activity));
        // A 0x0 size disables this banner: it gets no children and sends no request.
        AdView view = banner(new AdView(activity, new AdSize(0, 0)));
        content.addView(view);
        view.setVisibility(View.VISIBLE);
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, view.getChildCount());
        assertTrue(server.requests.isEmpty());

        // A banner with the default size still receives an ad afterwards, so only the zero-size
        // view was disabled.
        content.addView(normal);
        awaitHeard(1);
        assertEquals(List.of("received"), heard);
    }
}
