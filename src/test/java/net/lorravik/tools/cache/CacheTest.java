/*
 * Tests three stores. ObjectCache keeps CacheItem objects as their serialize() text under
 * getCacheKey() in a folder and expires them by getValidCacheTime_ms. CacheHelper keeps expiring
 * strings for the application context. The filecache FileCache creates its folder, resolves names
 * inside it and, when constructed with limits, removes expired files and the oldest files past a
 * byte limit. TemporaryFolder gives each test fresh folders.
 */
package net.lorravik.tools.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.nio.file.Files;

import net.lorravik.tools.filecache.FileCache;
import net.lorravik.tools.os.cache.CacheHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CacheTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Minimal CacheItem: the stored form is the text itself, deserialize always overwrites the
     * text and reports success, and lifetime is in milliseconds.
     */
    static class Note implements CacheItem {
        final String key;
        final long lifetime;
        String text;

        Note(String key, String text, long lifetime) {
            this.key = key;
            this.text = text;
            this.lifetime = lifetime;
        }

        public String getCacheKey() { return key; }
        public String serialize() { return text; }
        public boolean deserialize(String stored) { text = stored; return true; }
        public long getValidCacheTime_ms() { return lifetime; }
    }

    @Test
    public void objectCacheKeepsItemsForTheirLifetime() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String dir = tmp.newFolder("objects").getPath();
        ObjectCache cache = new ObjectCache(context, dir, new CacheConfig(10));
        assertTrue(cache.save(new Note("a", "first", 0)));
        // "b" lives 50 ms, so after the 80 ms sleep below loading it fails.
        assertTrue(cache.save(new Note("b", "brief", 50)));
        assertEquals(2, cache.size());
        assertEquals(dir, cache.getPath());

        // load finds the stored text by the item's key and writes it into the given Note.
        Note read = new Note("a", null, 0);
        assertTrue(cache.load(read));
        assertEquals("first", read.text);

        Thread.sleep(80);
        assertFalse(cache.load(new Note("b", null, 0)));
        assertTrue(cache.remove("a"));
        assertFalse(cache.load(new Note("a", null, 0)));

        // A null item, a null key and a null load target each give false.
        assertFalse(cache.save(null));
        assertFalse(cache.save(new Note(null, "x", 0)));
        assertFalse(cache.load(null));
    }

    @Test
    public void objectCacheDropsOldestPastItsMaxEntries() throws Exception {
        // CacheConfig(2) caps the cache at two entries; the final argument 3 becomes the last
        // folder segment, as the path check shows.
        ObjectCache cache = new ObjectCache(RuntimeEnvironment.getApplication(), tmp.newFolder().getPath(), new CacheConfig(2), 3);
        cache.save(new Note("a", "1", 0));
        // Backdating "a", the only file so far, makes it the oldest, so it is the entry dropped
        // when "c" brings the count to three.
        new File(cache.getPath()).listFiles()[0].setLastModified(1000);
        cache.save(new Note("b", "2", 0));
        cache.save(new Note("c", "3", 0));
        assertEquals(2, cache.size());
        assertFalse(cache.load(new Note("a", null, 0)));
        assertTrue(cache.getPath().endsWith("/3"));
    }

    @Test
    public void cacheHelperStringsExpire() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(CacheHelper.putString(context, "token", "abc", 60000));
        // "brief" lives 30 ms, so it has expired after the 60 ms sleep and the default comes back,
        // just as for a key never stored.
        assertTrue(CacheHelper.putString(context, "brief", "x", 30));
        assertEquals("abc", CacheHelper.getString(context, "token", "none"));
        Thread.sleep(60);
        assertEquals("none", CacheHelper.getString(context, "brief", "none"));
        assertEquals("none", CacheHelper.getString(context, "absent", "none"));
    }

    /**
     * Writes zero bytes of the given length and backdates the file's modification time.
     */
    private static File file(File dir, String name, int bytes, long modified) throws Exception {
        File file = new File(dir, name);
        Files.write(file.toPath(), new byte[bytes]);
        file.setLastModified(modified);
        return file;
    }

    @Test
    public void fileCacheBuildsFolderResolvesPathsAndCleansUp() throws Exception {
        File dir = new File(tmp.getRoot(), "files");
        // Built with -1 for both limits only to create the folder and resolve paths; resolvePath
        // joins the folder's absolute path with the name.
        FileCache plain = new FileCache(dir, -1, -1);
        assertTrue(dir.isDirectory());
        assertEquals(dir.getAbsolutePath() + "/a.png", plain.resolvePath("a.png"));
        assertEquals(new File(dir, "a.png"), plain.getFile("a.png"));

        long now = System.currentTimeMillis();
        File expired = file(dir, "expired", 10, now - 100_000);
        File oldest = file(dir, "oldest", 40, now - 3000);
        File older = file(dir, "older", 40, now - 2000);
        File newest = file(dir, "newest", 40, now - 1000);
        // Trace: "expired" is 100 s old, past the 50 s age limit, and goes; the other three files
        // hold 120 bytes, over the 90-byte limit, so "oldest" goes and leaves 80 bytes.
        new FileCache(dir, 90, 50_000);
        long end = System.currentTimeMillis() + 5000;
        // The cleanup finishes off the test thread, so the test polls for up to 5 s until both
        // files are gone.
        while ((expired.exists() || oldest.exists()) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertFalse(expired.exists());
        assertFalse(oldest.exists());
        assertTrue(older.exists());
        assertTrue(newest.exists());
        // The first instance on the same folder sees the two files that remain.
        assertEquals(2, plain.listFiles().length);
    }

    @Test(expected = java.io.IOException.class)
    public void fileCacheRefusesAFileAsFolder() throws Exception {
        // Passing an existing regular file as the folder throws IOException.
        new FileCache(tmp.newFile(), 1, 1);
    }
}
