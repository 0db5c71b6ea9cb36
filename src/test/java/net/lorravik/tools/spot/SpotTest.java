/*
 * Checks that the spot manager loads ads from a local server, shows the first one whose image can
 * be fetched in a container, reports show and close through the listener, and opens the ad's app
 * URL on click. setUp resets the manager singleton, marks external storage as mounted, and serves
 * two PNGs and a list of two spots. loaded() requests the spots and waits for a count of 2;
 * awaitSpot() polls, idling the main looper, until a view is added to the container.
 */
package net.lorravik.tools.spot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.lorravik.tools.core.ads.config.ConfigManager;
import net.lorravik.tools.testing.Images;
import net.lorravik.tools.testing.LoopbackServer;
import net.lorravik.tools.testing.Singletons;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SpotTest {

    private LoopbackServer server;
    private Activity activity;
    private FrameLayout container;
    /**
     * Copy-on-write lists because callbacks may add entries from other threads while the test
     * reads them.
     */
    private final List<String> heard = new CopyOnWriteArrayList<>();
    private final SpotDialogListener listener = new SpotDialogListener() {
        public void onShowSuccess() { heard.add("shown"); }
        public void onSpotClosed() { heard.add("closed"); }
    };

    @Before
    public void setUp() throws Exception {
        Singletons.reset(SpotManager.class, "instance");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The PNG sizes differ (20 and 40 wide), so the shown drawable's width tells which ad is
        // displayed.
        server = new LoopbackServer().respond("/s1.png", Images.png(20, 30)).respond("/s2.png", Images.png(40, 60));
        // Spot 7 fills every field with a distinct value; spot 8 has only an id, an app URL, an
        // image and gif 2.
        server.respond("/ads", ("[{\"spotid\":7,\"rsd\":\"r\",\"md5\":\"m\",\"e\":\"x\",\"name\":\"Seven\",\"app\":\"http://land.test/7\","
                + "\"pn\":\"com.seven\",\"tips\":\"t\",\"itips\":\"it\",\"disclk\":3,\"cpt\":4,\"io\":5,\"url\":\"" + server.url("/s1.png") + "\",\"gif\":1},"
                + "{\"spotid\":8,\"app\":\"http://land.test/8\",\"url\":\"" + server.url("/s2.png") + "\",\"gif\":2}]").getBytes());
        ConfigManager.setAdUrl(server.url("/ads"));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new FrameLayout(activity);
        activity.setContentView(container);
    }

    @After
    public void tearDown() {
        ConfigManager.setAdUrl(null);
        server.close();
    }

    private SpotManager loaded() throws InterruptedException {
        List<Integer> counts = new CopyOnWriteArrayList<>();
        SpotManager manager = SpotManager.getInstance(activity);
        // The callback gets the number of spots loaded; the test expects exactly one call, with 2.
        manager.requestSpots(counts::add);
        long end = System.currentTimeMillis() + 5000;
        while (counts.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertEquals(List.of(2), counts);
        return manager;
    }

    private CustomerSpotView awaitSpot() throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (container.getChildCount() == 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return (CustomerSpotView) container.getChildAt(0);
    }

    @Test
    public void loadsEachFieldFromItsKey() throws Exception {
        SpotInfo seven = loaded().getSpots().get(0);
        assertEquals(7, seven.spotId);
        assertEquals("r|m|x|Seven|http://land.test/7|com.seven|t|it", String.join("|", seven.rsd, seven.md5, seven.extraInfo,
                seven.name, seven.app, seven.packageName, seven.tips, seven.itips));
        assertEquals(3, seven.disclickCount);
        assertEquals(4, seven.costPerTap);
        assertEquals(5, seven.io);
        // gif 1 is expected to read as true and gif 2 as false.
        assertTrue(seven.gif);
        assertFalse(loaded().getSpots().get(1).gif);
    }

    @Test
    public void shownSpotAnimatesInReportsAndClosesOnClick() throws Exception {
        SpotManager manager = loaded();
        assertTrue(manager.showSpot(activity, container, listener));
        CustomerSpotView spot = awaitSpot();
        // Showing is expected to start exactly one animation on the spot view.
        assertEquals(1, shadowOf(spot).getAnimations().size());
        assertEquals(20, spot.getDrawable().getIntrinsicWidth());
        assertTrue(spot.isAttachedOnWindow());
        assertEquals(List.of("shown"), heard);

        spot.performClick();
        // A click is expected to open spot 7's app URL, remove the view and report "closed".
        assertEquals("http://land.test/7", shadowOf(activity.getApplication()).getNextStartedActivity().getDataString());
        assertEquals(0, container.getChildCount());
        assertEquals(List.of("shown", "closed"), heard);
        long end = System.currentTimeMillis() + 5000;
        // After the close, the next spot's image is fetched in the background, so the test polls
        // the server log for it.
        while (server.requests.stream().noneMatch(r -> r.startsWith("GET /s2.png")) && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertTrue("the next ad is cached", server.requests.stream().anyMatch(r -> r.startsWith("GET /s2.png")));
    }

    @Test
    public void anAdWhoseImageIsMissingIsPassedOver() throws Exception {
        // respond replaces the body setUp gave /ads; the first spot's image path answers 404.
        server.respond("/ads", ("[{\"spotid\":7,\"app\":\"http://land.test/7\",\"url\":\"" + server.url("/missing") + "\"},"
                + "{\"spotid\":8,\"app\":\"http://land.test/8\",\"url\":\"" + server.url("/s2.png") + "\"}]").getBytes());
        assertTrue(loaded().showSpot(activity, container, listener));
        // Width 40 means spot 8 was shown in place of spot 7.
        assertEquals(40, awaitSpot().getDrawable().getIntrinsicWidth());
        assertEquals(List.of("shown"), heard);
    }

    @Test
    public void spotHiddenBeforeAttachingReportsNoShow() throws Exception {
        SpotInfo info = loaded().getSpots().get(1);
        // The presenter is built directly for spot 8 so that its view can be hidden before show
        // runs.
        SpotPresenter presenter = new SpotPresenter(activity, container, info, null, listener, false);
        presenter.spotView.setVisibility(View.GONE);
        presenter.show();
        shadowOf(Looper.getMainLooper()).idle();
        // The view is still added, but while it is GONE it is not marked as attached and no
        // "shown" is reported.
        assertEquals(1, container.getChildCount());
        assertFalse(presenter.spotView.isAttachedOnWindow());
        assertTrue(heard.isEmpty());
    }
}
