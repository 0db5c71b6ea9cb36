/*
 * Exercises InfoViewBuilder and VideoInfoModel against an ad folder made on disk, whose source
 * subfolder holds an optional data.js and two generated PNGs. The builder binds title, text, icon,
 * main image and click views under a parent. productInfoModel then reads the folder and either
 * fills those views and shows the parent, or hides it. Clicks open AdBrowser and post reports to a
 * LoopbackServer, whose URL ConfigManager holds only for the length of each test.
 */
package net.lorravik.tools.video.controls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import net.lorravik.tools.AdBrowser;
import net.lorravik.tools.cache.CacheConfig;
import net.lorravik.tools.cache.ObjectCache;
import net.lorravik.tools.core.ads.config.ConfigManager;
import net.lorravik.tools.testing.Images;
import net.lorravik.tools.testing.LoopbackServer;
import net.lorravik.tools.video.model.VideoData;
import net.lorravik.tools.video.model.VideoInfoModel;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InfoViewTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Activity activity;
    private LoopbackServer server;
    private FrameLayout parent;
    private TextView title;
    private TextView text;
    private ImageView icon;
    private ImageView image;
    private ImageButton click;
    private ImageButton close;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        server = new LoopbackServer();
        // Report posts go to the loopback server so the click test can inspect server.requests.
        // tearDown sets the URL back to null so this static setting does not carry into other
        // tests.
        ConfigManager.setReportUrl(server.url("/report"));
        parent = new FrameLayout(activity);
        title = new TextView(activity);
        text = new TextView(activity);
        icon = new ImageView(activity);
        image = new ImageView(activity);
        click = new ImageButton(activity);
        close = new ImageButton(activity);
    }

    @After
    public void tearDown() {
        ConfigManager.setReportUrl(null);
        server.close();
    }

    /**
     * Builds folder/source with data.js only when dataJs is non-null, plus an 8x8 icon.png and a
     * 30x10 banner.png. It returns VideoData whose localPath is the folder itself, the parent of
     * source.
     */
    private VideoData adWithSource(String folder, String dataJs) throws Exception {
        File source = tmp.newFolder(folder, "source");
        if (dataJs != null) {
            Files.write(new File(source, "data.js").toPath(), dataJs.getBytes(StandardCharsets.UTF_8));
        }
        Files.write(new File(source, "icon.png").toPath(), Images.png(8, 8));
        Files.write(new File(source, "banner.png").toPath(), Images.png(30, 10));
        VideoData data = new VideoData();
        data.url = "http://ads.test/v";
        data.clickUrl = "http://land.test/v";
        data.clickParam = "p=1";
        data.localPath = source.getParent();
        return data;
    }

    private InfoViewBuilder builder() {
        return new InfoViewBuilder(activity).createView(parent).setTitleView(title).setTextView(text)
                .setIconImage(icon).setMainImageView(image).setClickBtn(click);
    }

    /**
     * Fields checked below: name fills the title and adtext the text, while siu names the icon
     * file and banner the main image, both found in source.
     */
    private static final String DATA_JS = "YM.EXPORTS.start({\"id\":\"a1\",\"name\":\"Game\",\"adtext\":\"Play now\",\"siu\":\"icon.png\",\"banner\":\"banner.png\"});";

    @Test
    public void showsTheAdFromDataJsTracksClicksAndHides() throws Exception {
        InfoViewBuilder info = builder();
        // setCloseBtn takes only an id, so the button gets id 77 and is added to parent before the
        // call.
        close.setId(77);
        parent.addView(close);
        info.setCloseBtn(77);
        info.productInfoModel(adWithSource("ad", DATA_JS));
        assertEquals(View.VISIBLE, parent.getVisibility());
        assertEquals("Game", title.getText().toString());
        assertEquals("Play now", text.getText().toString());
        // Widths 8 and 30 match the generated PNGs, showing that the icon got icon.png and the
        // main image got banner.png.
        assertEquals(8, icon.getDrawable().getIntrinsicWidth());
        assertEquals(30, image.getDrawable().getIntrinsicWidth());
        assertEquals(View.VISIBLE, image.getVisibility());

        click.performClick();
        Intent opened = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(AdBrowser.class.getName(), opened.getComponent().getClassName());
        // The reports arrive asynchronously, so the test sleeps in 10 ms steps for up to five
        // seconds until two requests are in.
        long end = System.currentTimeMillis() + 5000;
        while (server.requests.size() < 2 && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        // One click must post both a type=8 and a type=1 report. The whole request list is the
        // failure message, so a miss shows what did arrive.
        assertTrue(server.requests.toString(), server.requests.stream().anyMatch(r -> r.startsWith("POST /report type=8&")));
        assertTrue(server.requests.stream().anyMatch(r -> r.startsWith("POST /report type=1&")));

        close.performClick();
        assertEquals(View.GONE, parent.getVisibility());
        assertEquals("", title.getText().toString());
    }

    @Test
    public void missingOrShortDataShowsNothing() throws Exception {
        InfoViewBuilder info = builder();
        // Starting VISIBLE shows that a failed read actively hides the parent instead of leaving
        // it as it was.
        parent.setVisibility(View.VISIBLE);
        info.productInfoModel(adWithSource("none", null));
        assertEquals(View.GONE, parent.getVisibility());
        // A data.js cut off inside its opening prefix is handled like a missing one.
        info.productInfoModel(adWithSource("short", "YM.EXPORTS.s"));
        assertEquals(View.GONE, parent.getVisibility());
        assertEquals("", title.getText().toString());
    }

    @Test
    public void infoModelRoundTripsThroughTheObjectCache() throws Exception {
        VideoInfoModel model = new VideoInfoModel();
        VideoData ad = adWithSource("ad", DATA_JS);
        assertTrue(model.productInfoModel(ad));
        // The icon is stored as a full path under localPath/source, not as the bare siu name.
        assertEquals(ad.localPath + File.separator + "source/icon.png", model.icon);
        // save and load both take a model, and load fills the fresh instance in place, which is
        // why restored is created before the call.
        ObjectCache cache = new ObjectCache(activity, tmp.newFolder("cache").getPath(), new CacheConfig(4));
        assertTrue(cache.save(model));

        VideoInfoModel restored = new VideoInfoModel();
        assertTrue(cache.load(restored));
        assertEquals("Game", restored.name);
        assertEquals(model.image, restored.image);
        assertEquals("http://ads.test/v", restored.url);
        assertEquals("p=1", restored.data.clickParam);
        assertTrue(restored.isDownloadComplete);

        // getAdInfoData renames fields in its JSON: the ad text appears under info and the image
        // path under img, with no adtext key.
        JSONObject adInfo = restored.getAdInfoData();
        assertEquals("Play now", adInfo.getString("info"));
        assertEquals(model.image, adInfo.getString("img"));
        assertFalse(adInfo.has("adtext"));
        assertNotNull(adInfo.getString("id"));
    }
}
