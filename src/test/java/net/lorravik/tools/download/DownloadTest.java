/*
 * Drives BaseDownloadManager end to end against a LoopbackServer serving a 15-byte body, with a
 * Robolectric application context and a FileCache in a temporary folder. A Recording subclass logs
 * each protected hook and judges a stored file by its content, while a Listener logs the public
 * callbacks. Each test can therefore compare the two ordered event lists once awaitEnd has polled
 * for a terminal hook. The tests cover a fresh download, a cached file that is either kept or
 * replaced, a failing URL, and StoredFileVerify rejecting a file whose length differs from the
 * server's.
 */
package net.lorravik.tools.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.lorravik.tools.core.common.download.callback.DownloadListener;
import net.lorravik.tools.core.common.download.info.DownloadInfo;
import net.lorravik.tools.download.verify.StoredFileVerify;
import net.lorravik.tools.filecache.FileCache;
import net.lorravik.tools.sdk.core.download.handler.DownloadCallback;
import net.lorravik.tools.sdk.core.download.task.DownloadTask;
import net.lorravik.tools.testing.LoopbackServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * 15 bytes of UTF-8, so a completed download reports progress 15/15, and verify accepts only
     * exactly this text.
     */
    private static final byte[] BODY = "downloaded body".getBytes(StandardCharsets.UTF_8);
    private final Context context = RuntimeEnvironment.getApplication();
    private LoopbackServer server;

    @Before
    public void start() throws Exception {
        // Each test gets a new server, so server.requests starts empty;
        // storedFilesAreTakenOrReplaced relies on that to show no request was made.
        server = new LoopbackServer().respond("/file.bin", BODY);
    }

    @After
    public void stop() {
        server.close();
    }

    /** Records its hooks; a stored file is good when it holds BODY. */
    static class Recording extends BaseDownloadManager {
        /**
         * CopyOnWriteArrayList because hooks may be appended from a thread other than the test's
         * while awaitEnd polls and the assertions read the list.
         */
        final List<String> events = new CopyOnWriteArrayList<>();
        /**
         * Returned by isSkipped; the tests that compare a stored file's length with the server's
         * set it to false.
         */
        boolean skipLength = true;

        Recording(Context context, FileCache cache) throws Exception {
            super(context, cache);
        }

        protected void onStart(DownloadInfo task) { events.add("hook start"); }
        protected void onProgress(DownloadInfo task, long current, long total, int progress, long speed) { events.add("hook progress " + progress); }
        protected void onFinish(DownloadInfo task) { events.add("hook finish"); }
        protected void onCancel(DownloadInfo task) { events.add("hook cancel"); }
        protected void onPause(DownloadInfo task) { events.add("hook pause"); }
        protected void onFail(DownloadInfo task) { events.add("hook fail"); }
        protected void onWaiting(DownloadInfo task) { events.add("hook pending"); }

        public boolean verify(DownloadInfo info) {
            try {
                // Any read failure, such as the file not existing yet, counts as not valid.
                return new String(Files.readAllBytes(info.getFile().toPath()), StandardCharsets.UTF_8).equals("downloaded body");
            } catch (Exception e) {
                return false;
            }
        }

        public boolean isSkipped(DownloadInfo info) {
            return skipLength;
        }

        /**
         * Returns as soon as "hook pending" or "hook fail" appears, or after 5 seconds; it never
         * throws on timeout, so a stall shows up as a failed list assertion instead.
         */
        void awaitEnd() throws InterruptedException {
            long end = System.currentTimeMillis() + 5000;
            while (!events.contains("hook pending") && !events.contains("hook fail") && System.currentTimeMillis() < end) {
                Thread.sleep(10);
            }
        }
    }

    public static class Listener implements DownloadListener {
        public final List<String> events = new CopyOnWriteArrayList<>();
        public void onStarted(DownloadInfo info) { events.add("start"); }
        public void dispatchProgress(DownloadInfo info, long current, long total, int progress, long speed) { events.add("progress " + current + "/" + total); }
        public void onFinished(DownloadInfo info) { events.add("finish"); }
        public void onPending(DownloadInfo info) { events.add("pending"); }
        public void onPaused(DownloadInfo info) { events.add("pause"); }
        public void onCancelled(DownloadInfo info) { events.add("cancel"); }
        public void onError(DownloadInfo info) { events.add("error"); }
    }

    @Test
    public void addTaskDownloadsIntoTheCacheAndTellsHooksThenListeners() throws Exception {
        FileCache cache = new FileCache(tmp.newFolder(), -1, -1);
        Recording manager = new Recording(context, cache);
        Listener listener = new Listener();
        manager.addListener(listener);
        String url = server.url("/file.bin");
        // True means the URL was accepted; the download then runs asynchronously, which is why
        // awaitEnd follows.
        assertTrue(manager.addTask(url));
        manager.awaitEnd();

        // Hooks and listener see the same four steps in the same order, with pending last; the
        // hook gets the percent (15 of 15 bytes gives 100) and the listener gets current/total
        // bytes.
        assertEquals(List.of("hook start", "hook progress 100", "hook finish", "hook pending"), manager.events);
        assertEquals(List.of("start", "progress 15/15", "finish", "pending"), listener.events);
        // The body is stored at the path that FileCache maps the URL to.
        assertArrayEquals(BODY, Files.readAllBytes(cache.getFile(url).toPath()));

        // Calling the manager's own listener callbacks directly adds no hook event, so the count
        // stays at the four from the download.
        manager.onStarted(new DownloadInfo(url));
        manager.onError(new DownloadInfo(url));
        assertEquals(4, manager.events.size());
        // A non-HTTP scheme and a null URL are both refused at once with false.
        assertFalse(manager.addTask("ftp://host/file"));
        assertFalse(manager.addTask(null));
    }

    @Test
    public void storedFilesAreTakenOrReplaced() throws Exception {
        FileCache cache = new FileCache(tmp.newFolder(), -1, -1);
        Recording manager = new Recording(context, cache);
        String url = server.url("/file.bin");
        // Seeds the cache path with the exact body; the parent directory is created first because
        // a fresh cache folder may not have it yet.
        File stored = cache.getFile(url);
        stored.getParentFile().mkdirs();
        Files.write(stored.toPath(), BODY);
        manager.addTask(url);
        manager.awaitEnd();
        // With skipLength true and verify passing, the cached file is taken as it is: only the
        // pending hook fires and the server sees no request.
        assertEquals(List.of("hook pending"), manager.events);
        assertTrue(server.requests.isEmpty());

        // The stored text now fails verify, so the manager downloads again; only the final event
        // is asserted, along with the replaced content.
        Files.write(stored.toPath(), "stale".getBytes());
        manager.events.clear();
        manager.skipLength = false;
        manager.addTask(url);
        manager.awaitEnd();
        assertEquals("hook pending", manager.events.get(manager.events.size() - 1));
        assertArrayEquals(BODY, Files.readAllBytes(stored.toPath()));

        manager.events.clear();
        // A path the server does not serve ends with the fail hook alone, with no start or
        // progress hooks.
        manager.addTask(server.url("/missing"));
        manager.awaitEnd();
        assertEquals(List.of("hook fail"), manager.events);
    }

    @Test
    public void aLengthOtherThanTheServersIsInvalid() throws Exception {
        // The manager serves here only as the validator passed to the task; no download is
        // started.
        Recording validator = new Recording(context, new FileCache(tmp.newFolder(), -1, -1));
        validator.skipLength = false;
        DownloadInfo info = new DownloadInfo(server.url("/file.bin"));
        info.setFile(tmp.newFile());
        // The stored file holds 14 bytes, one short of the server's 15.
        Files.write(info.getFile().toPath(), "downloaded bod".getBytes());
        DownloadTask task = new DownloadTask(info, validator, 105);
        List<String> calls = new CopyOnWriteArrayList<>();
        new StoredFileVerify().process(context, task, info, new DownloadCallback() {
            public void onVerified(DownloadInfo i) { calls.add("verified"); }
            public void onRetry(DownloadInfo i) { calls.add("retry"); }
        });
        // A length mismatch calls neither onVerified nor onRetry; instead the task's stage becomes
        // 100, the stored file is deleted and the server's length is recorded on the info.
        assertTrue(calls.isEmpty());
        assertEquals(100, task.getStage());
        assertFalse(info.getFile().exists());
        assertEquals(BODY.length, info.getContentLength());
    }
}
