/*
 * Robolectric tests of AdCacheManager over its SQLite store: saving, reading by package or wad id,
 * updating and listing pending ads, failure when the database cannot open, and that stored columns
 * are not plain text. The before-method resets the singleton so each test builds the cache against
 * that test's own application.
 */
package net.lorravik.tools.ads.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.lorravik.tools.testing.Singletons;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdCacheManagerTest {

    @Before
    public void freshInstance() {
        // Without the reset, an instance from an earlier test, bound to that test's application,
        // would be reused.
        Singletons.reset(AdCacheManager.class, "instance");
    }

    private static AdInfo ad(String pkg, String wadId, String name, int status, int inProgress) {
        AdInfo info = new AdInfo();
        info.setPackageName(pkg);
        info.setWadId(wadId);
        info.setAppName(name);
        info.setStatus(status);
        // Every built ad has stage 2 and flags 8, so reading those values back proves they were
        // stored.
        info.setStage(2);
        info.setInProgressFlag(inProgress);
        info.setFlags(8);
        return info;
    }

    @Test
    public void savesReadsUpdatesAndListsPendingAds() {
        AdCacheManager cache = AdCacheManager.getInstance(RuntimeEnvironment.getApplication());
        // The null entry in the list is skipped without failing the save, and both real ads are
        // stored.
        assertTrue(cache.saveAds(Arrays.asList(ad("com.a.game", "w1", "Game A", 1, 1), null, ad("com.b.tool", "w2", "Tool B", 1, 0))));

        AdInfo read = cache.getAdByPackage("com.a.game");
        assertEquals("w1", read.getWadId());
        assertEquals("Game A", read.getAppName());
        assertEquals(1, read.getStatus());
        assertEquals(2, read.getStage());
        assertEquals(8, read.getFlags());
        assertEquals("com.b.tool", cache.getAdByWadId("w2").getPackageName());

        // Saving the same package again replaces its row, so the wad id becomes w3.
        assertTrue(cache.saveAds(Collections.singletonList(ad("com.b.tool", "w3", "Tool B2", 5, 1))));
        assertEquals("w3", cache.getAdByPackage("com.b.tool").getWadId());
        // Both saved ads now have in-progress flag 1, and both are listed; the raw List matches
        // the method's return type.
        List pending = cache.getPendingPackageNames();
        assertEquals(2, pending.size());
        assertTrue(pending.containsAll(Arrays.asList("com.a.game", "com.b.tool")));

        AdInfo change = ad("com.a.game", "ignored", "Ignored", 7, 0);
        change.setStage(9);
        change.setFlags(1);
        // updateAd changes status, stage, in-progress flag and flags for the package but keeps the
        // stored wad id and app name, as the reads below show.
        assertTrue(cache.updateAd(change));
        AdInfo updated = cache.getAdByPackage("com.a.game");
        assertEquals(7, updated.getStatus());
        assertEquals(9, updated.getStage());
        assertEquals(0, updated.getInProgressFlag());
        assertEquals(1, updated.getFlags());
        assertEquals("w1", updated.getWadId());
        assertEquals("Game A", updated.getAppName());

        // An update for an unknown package and a save of an empty list both return false; unknown
        // lookups read as null.
        assertFalse(cache.updateAd(ad("com.absent", "w", "x", 1, 1)));
        assertFalse(cache.saveAds(Collections.emptyList()));
        assertNull(cache.getAdByPackage(""));
        assertNull(cache.getAdByWadId("nothing"));
    }

    @Test
    public void saveAdsReportsFailureWhenTheDatabaseCannotOpen() {
        AdDatabaseHelper helper = new AdDatabaseHelper(RuntimeEnvironment.getApplication());
        // Creating a directory where the database file should be makes opening fail, so saveAds
        // must return false rather than throw.
        assertTrue(RuntimeEnvironment.getApplication().getDatabasePath(helper.getDatabaseName()).mkdirs());
        AdCacheManager cache = AdCacheManager.getInstance(RuntimeEnvironment.getApplication());
        assertFalse(cache.saveAds(Collections.singletonList(ad("com.d.none", "w4", "None D", 0, 0))));
    }

    @Test
    public void columnsAreStoredEncoded() {
        AdCacheManager cache = AdCacheManager.getInstance(RuntimeEnvironment.getApplication());
        cache.saveAds(Collections.singletonList(ad("com.c.plain", "w9", "Plain C", 0, 0)));
        SQLiteDatabase db = new AdDatabaseHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
        // Every stored a, b and c value must differ from each of the plain strings that were
        // saved.
        try (Cursor cursor = db.rawQuery("select a, b, c from b5I3kl9i", null)) {
            assertTrue(cursor.moveToFirst());
            do {
                for (int i = 0; i < 3; i++) {
                    assertFalse(cursor.getString(i), Arrays.asList("com.c.plain", "w9", "Plain C").contains(cursor.getString(i)));
                }
            } while (cursor.moveToNext());
        } finally {
            db.close();
        }
        // Reading back through the cache still gives the plain name, so the cache decodes what it
        // stored.
        assertEquals("Plain C", cache.getAdByPackage("com.c.plain").getAppName());
    }
}
