/*
 * Tests the bitmap package's FileCache against a LoopbackServer serving IMAGE at /img.png, with
 * external storage reported as mounted before each test. A download is stored in the external
 * storage directory under CACHE_DIR_NAME followed by the MD5 of its URL. getFile downloads once
 * and then reuses that file; fetchFile also checks an expected MD5 and needs an active network;
 * trimCache deletes cache content once its summed size is large enough. The stream and file
 * readers, ImageConfig's loading from static paths and PlaceholderImageView's fallback drawable
 * are covered too.
 */
package net.lorravik.tools.bitmap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import net.lorravik.tools.codec.Md5Util;
import net.lorravik.tools.testing.LoopbackServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class BitmapTest {

    private LoopbackServer server;
    private final Context context = RuntimeEnvironment.getApplication();
    private static final byte[] IMAGE = "image bytes".getBytes(StandardCharsets.UTF_8);

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        server = new LoopbackServer().respond("/img.png", IMAGE);
    }

    @After
    public void tearDown() {
        server.close();
    }

    /**
     * Builds the expected cache path from the same folder prefix and URL digest, so the tests can
     * check the location without going through FileCache.
     */
    private static File cached(String url) {
        return new File(Environment.getExternalStorageDirectory(), FileCache.CACHE_DIR_NAME + Md5Util.md5String(url));
    }

    @Test
    public void getFileDownloadsOnceIntoTheCacheFolder() throws Exception {
        String url = server.url("/img.png");
        File file = FileCache.getFile(context, url);
        assertEquals(cached(url), file);
        assertArrayEquals(IMAGE, FileCache.readFileBytes(file));
        // The unchanged request count proves the second getFile served the cached file.
        assertEquals(1, server.requests.size());
        assertEquals(file, FileCache.getFile(context, url));
        assertEquals(1, server.requests.size());

        // A missing resource, an empty URL and unmounted storage each give null.
        assertNull(FileCache.getFile(context, server.url("/missing")));
        assertNull(FileCache.getFile(context, ""));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertNull(FileCache.getFile(context, server.url("/other.png")));
    }

    @Test
    public void fetchFileChecksTheMd5() throws Exception {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // fetchFile needs an active connected network, so a connected Wi-Fi network is faked here;
        // it is removed again before the last check.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        String url = server.url("/img.png");
        String md5 = Md5Util.md5Hex(IMAGE);

        // A digest that does not match IMAGE gives null and leaves no file behind.
        assertNull(FileCache.fetchFile(context, url, "0123456789abcdef0123456789abcdef", null));
        assertFalse(cached(url).exists());
        File file = FileCache.fetchFile(context, url, md5, null);
        assertArrayEquals(IMAGE, Files.readAllBytes(file.toPath()));
        // Overwrites the cached file so its MD5 no longer matches; fetchFile then downloads again
        // and restores IMAGE instead of returning the altered file.
        Files.write(file.toPath(), "tampered".getBytes());
        assertArrayEquals(IMAGE, Files.readAllBytes(FileCache.fetchFile(context, url, md5, null).toPath()));
        // A null expected MD5 skips the check and returns the cached file as it is.
        assertEquals(file, FileCache.fetchFile(context, url, null, null));

        shadowOf(manager).setActiveNetworkInfo(null);
        assertNull(FileCache.fetchFile(context, server.url("/img2.png"), md5, null));
    }

    @Test
    public void trimCacheAndStreamHelpers() throws Exception {
        File big = new File(Environment.getExternalStorageDirectory(), FileCache.CACHE_DIR_NAME + "big");
        Files.write(big.toPath(), new byte[10]);
        // 10 bytes stays under the limit, so trimCache reports false and deletes nothing.
        assertFalse(FileCache.trimCache());
        try (FileOutputStream out = new FileOutputStream(big)) {
            // 51 MiB in a single file goes over the limit, so trimCache returns true and deletes
            // the file.
            out.write(new byte[51 * 1024 * 1024]);
        }
        assertTrue(FileCache.trimCache());
        assertFalse(big.exists());
        // Two sub-folders of 25.5 MB each make 51 MB only when their bytes are summed.
        for (String name : new String[] {"a", "b"}) {
            File part = new File(Environment.getExternalStorageDirectory(), FileCache.CACHE_DIR_NAME + name + "/part");
            part.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(part)) {
                out.write(new byte[51 * 512 * 1024]);
            }
        }
        // This only passes if trimCache counts the files inside sub-folders.
        assertTrue(FileCache.trimCache());

        // The two-byte UTF-8 'é' comes back intact, so the stream is decoded as UTF-8.
        assertEquals("héllo", FileCache.readStreamToString(new ByteArrayInputStream("héllo".getBytes(StandardCharsets.UTF_8))));
        assertNull(FileCache.readStreamToString(null));
        assertNull(FileCache.readFileBytes(new File("/no/such/file")));
    }

    @Test
    public void imageConfigLoadsSetPathsAndPlaceholderFallsBack() throws Exception {
        File png = new File(context.getCacheDir(), "close.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The path is static and read when loading, so the 4x3 PNG written above loads with width
        // 4.
        ImageConfig.primaryImagePath = png.getPath();
        Bitmap primary = ImageConfig.loadPrimaryBitmap();
        assertEquals(4, primary.getWidth());
        // A null path gives a null bitmap, not an exception.
        ImageConfig.secondaryImagePath = null;
        assertNull(ImageConfig.loadSecondaryBitmap());

        PlaceholderImageView view = new PlaceholderImageView(context);
        // With no image of its own, the view still has a drawable to show.
        assertNotNull("the fallback drawable shows", view.getDrawable());
    }
}
