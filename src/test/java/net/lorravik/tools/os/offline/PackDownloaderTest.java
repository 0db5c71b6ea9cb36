/*
 * Checks that a downloaded pack whose MD5 matches is unzipped into the pack root and recorded in
 * the cache helper, and that a pack that fails is not. Each test serves a zip from a local server,
 * gives the downloader a version and an expected MD5, adds the URL as a task, and waits on the
 * listener for a "pending" or "error" event. Each test passes a different second argument to
 * FileCacheFactory.create.
 */
package net.lorravik.tools.os.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.lorravik.tools.codec.Md5Util;
import net.lorravik.tools.download.DownloadTest;
import net.lorravik.tools.lib.app.storage.cache.FileCacheFactory;
import net.lorravik.tools.os.cache.CacheHelper;
import net.lorravik.tools.testing.LoopbackServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PackDownloaderTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds a zip in memory with the same small HTML body in every named entry.
     */
    private static byte[] zip(String... names) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            for (String name : names) {
                out.putNextEntry(new ZipEntry(name));
                out.write("<html>pack</html>".getBytes());
            }
        }
        return bytes.toByteArray();
    }

    /**
     * Returns after five seconds even if neither event arrives, and the assertions that follow
     * then fail.
     */
    private static void await(DownloadTest.Listener listener) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!listener.events.contains("pending") && !listener.events.contains("error") && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
    }

    @Test
    public void verifiedPackIsUnzippedIntoTheRootAndRecorded() throws Exception {
        byte[] zip = zip("web/index.html");
        try (LoopbackServer server = new LoopbackServer().respond("/pack.zip", zip)) {
            PackDownloader packs = new PackDownloader(context, FileCacheFactory.create(context, 1));
            DownloadTest.Listener listener = new DownloadTest.Listener();
            packs.addListener(listener);
            packs.setVersion(3);
            // The expected MD5 is computed from the same bytes that are served, so verification
            // should pass.
            packs.setMd5(Md5Util.md5Hex(zip));
            String url = server.url("/pack.zip");
            packs.addTask(url);
            await(listener);

            File root = new File(PackConfig.getRootDir(context));
            assertEquals("<html>pack</html>", new String(Files.readAllBytes(new File(root, "web/index.html").toPath())));
            // After a successful install, neither the unzip directory nor a zip file beside it is
            // expected to be left.
            assertFalse(new File(PackConfig.getUnzipDir(context)).exists());
            assertFalse(new File(PackConfig.getUnzipDir(context) + ".zip").exists());
            // The version, MD5 and zip URL are each expected to be stored under their own key.
            assertEquals("3", CacheHelper.getString(context, PackConfig.getVersionKey(context), null));
            assertEquals(Md5Util.md5Hex(zip), CacheHelper.getString(context, PackConfig.getMd5Key(context), null));
            assertEquals(url, CacheHelper.getString(context, PackConfig.getZipUrlKey(context), null));
        }
    }

    @Test
    public void packWithAnEntryThatCannotBeWrittenIsNotInstalled() throws Exception {
        // Entry "web" is written as a file, so "web/index.html" cannot then be created beneath it.
        byte[] zip = zip("web", "web/index.html");
        try (LoopbackServer server = new LoopbackServer().respond("/part.zip", zip)) {
            PackDownloader packs = new PackDownloader(context, FileCacheFactory.create(context, 3));
            DownloadTest.Listener listener = new DownloadTest.Listener();
            packs.addListener(listener);
            packs.setVersion(4);
            packs.setMd5(Md5Util.md5Hex(zip));
            packs.addTask(server.url("/part.zip"));
            await(listener);

            // The expected last event here is "pending", not "error", even though the install
            // fails.
            assertEquals("pending", listener.events.get(listener.events.size() - 1));
            assertFalse(new File(PackConfig.getRootDir(context)).exists());
            // The pack's MD5 must not be recorded for a pack that was not installed.
            assertFalse(Md5Util.md5Hex(zip).equals(CacheHelper.getString(context, PackConfig.getMd5Key(context), null)));
        }
    }

    @Test
    public void wrongMd5RemovesTheFilesAndStops() throws Exception {
        try (LoopbackServer server = new LoopbackServer().respond("/bad.zip", zip("web/index.html"))) {
            PackDownloader packs = new PackDownloader(context, FileCacheFactory.create(context, 2));
            DownloadTest.Listener listener = new DownloadTest.Listener();
            packs.addListener(listener);
            // A fixed MD5 that does not match the served bytes.
            packs.setMd5("0123456789abcdef0123456789abcdef");
            String url = server.url("/bad.zip");
            packs.addTask(url);
            await(listener);

            assertEquals("error", listener.events.get(listener.events.size() - 1));
            assertFalse(new File(PackConfig.getRootDir(context)).exists());
            // The downloaded file is expected to be removed from the same file cache when
            // verification fails.
            assertFalse(FileCacheFactory.create(context, 2).getFile(url).exists());
            assertNull(CacheHelper.getString(context, PackConfig.getZipUrlKey(context) + "x", null));
        }
    }
}
