/*
 * Covers the app-experience store: ExperienceDb as a table of AdExperienceData keyed by package,
 * the insert-or-update of PendingAdSaver, and TaskPoller. TaskPoller compares the foreground
 * process with the records to start, complete or abandon an experience. Records come from one
 * helper, and the foreground app is set through the shadow ActivityManager's process list. The
 * database and ad-cache singletons are reset and emptied before each test, so counts and null
 * results start from nothing.
 */
package net.lorravik.tools.experience.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;

import net.lorravik.tools.ads.cache.AdCacheManager;
import net.lorravik.tools.ads.cache.AdInfo;
import net.lorravik.tools.core.ad.model.slot.AdSlot;
import net.lorravik.tools.core.ads.app.session.InstallSession;
import net.lorravik.tools.core.ads.app.session.InstallSessionManager;
import net.lorravik.tools.core.ads.config.ConfigManager;
import net.lorravik.tools.core.ads.model.request.AdRequest;
import net.lorravik.tools.download.listener.InstallSuccessHandler;

import net.lorravik.tools.testing.Singletons;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ExperienceTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private ExperienceDb db;

    @Before
    public void emptyDatabase() {
        Singletons.reset(ExperienceDb.class, "instance");
        Singletons.reset(AdCacheManager.class, "instance");
        db = ExperienceDb.getInstance(context);
        // Clears any rows, so queryAll starts at null in every test.
        db.deleteAll();
    }

    /**
     * Fills every column; the required value goes through setDuration and reads back as
     * getRequiredMillis.
     */
    private static AdExperienceData record(String pkg, int state, int running, long start, long required) {
        AdExperienceData data = new AdExperienceData();
        data.setPackageName(pkg);
        data.setAppName("App " + pkg);
        data.setTitle("Try " + pkg);
        data.setState(state);
        data.setRunning(running);
        data.setStartTime(start);
        data.setDuration(required);
        data.setExtra("extra " + pkg);
        return data;
    }

    /**
     * Reports a single foreground process named after the first package and hosting all the given
     * packages.
     */
    private void foreground(String... pkgs) {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(pkgs[0], 4321, pkgs);
        info.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(info));
    }

    @Test
    public void experienceDbStoresQueriesUpdatesAndDeletes() {
        // An empty table gives null from queryAll, not an empty list.
        assertNull(db.queryAll());
        assertTrue(db.insertRecord(record("com.a", 0, 0, 100, 60000)));
        assertTrue(db.insertRecord(record("com.b", 1, 1, 200, 30000)));
        // A second insert for an existing package and an insert with an empty package name are
        // both refused.
        assertFalse(db.insertRecord(record("com.a", 0, 0, 1, 1)));
        assertFalse(db.insertRecord(record("", 0, 0, 1, 1)));

        AdExperienceData a = db.queryByPackage("com.a");
        assertEquals("App com.a", a.getAppName());
        assertEquals("Try com.a", a.getTitle());
        assertEquals(100, a.getStartTime());
        assertEquals(60000, a.getRequiredMillis());
        assertEquals("extra com.a", a.getExtra());
        assertEquals(2, db.queryAll().size());
        // queryRunningApp returns the record whose running flag is 1.
        assertEquals("com.b", db.queryRunningApp().getPackageName());

        AdExperienceData change = new AdExperienceData();
        change.setPackageName("com.a");
        change.setEndTime(900);
        change.setState(2);
        change.setRunning(1);
        // updateRecord takes the end time and the running flag; the stored start time and state
        // (0) stay as they were, though the change asks for state 2.
        assertTrue(db.updateRecord(change));
        a = db.queryByPackage("com.a");
        assertEquals(100, a.getStartTime());
        assertEquals(900, a.getEndTime());
        assertEquals(0, a.getState());
        assertEquals(1, a.getRunning());

        // resetRunningState clears every running flag, so no running record remains.
        db.resetRunningState();
        assertNull(db.queryRunningApp());
        // Once the record is deleted, deleting by the same package reports false, and so does a
        // deleteAll on an empty table.
        assertTrue(db.deleteRecord(a));
        assertFalse(db.deleteByPackage("com.a"));
        assertNull(db.queryByPackage("com.a"));
        assertTrue(db.deleteAll());
        assertFalse(db.deleteAll());
    }

    @Test
    public void pendingAdSaverInsertsElseUpdates() {
        // The first save inserts; the second, for the same package, updates start time, duration
        // and state but keeps the stored app name.
        new PendingAdSaver(context, record("com.p", 0, 0, 5, 1000)).save();
        AdExperienceData again = record("com.p", 1, 0, 7, 2000);
        again.setAppName("renamed");
        new PendingAdSaver(context, again).save();
        AdExperienceData stored = db.queryByPackage("com.p");
        assertEquals(7, stored.getStartTime());
        assertEquals(2000, stored.getDuration());
        assertEquals(1, stored.getState());
        assertEquals("App com.p", stored.getAppName());
    }

    @Test
    public void pollMarksTheForegroundAppRunningThenCompletesIt() {
        PackageInfoHelper.recordAd(context, "com.game", new AdRequest("w7", "com.game", "Game"));
        PackageInfoHelper.recordAd(context, "com.game", "bonus");
        db.insertRecord(record("com.game", 0, 0, 1, 60000));
        foreground("com.game", "com.game.helper");

        // First poll: the foreground package has a record, so it becomes running with state 1 and
        // a start time of now.
        new TaskPoller(context).poll();
        AdExperienceData running = db.queryRunningApp();
        assertEquals("com.game", running.getPackageName());
        assertEquals(1, running.getState());
        assertTrue(System.currentTimeMillis() - running.getStartTime() < 5000);
        // A second poll while the app is still in front neither adds nor removes a record.
        new TaskPoller(context).poll();
        assertEquals(1, db.queryAll().size());

        // Backdating the start by 61 s passes the 60000 ms requirement (61000 >= 60000), so the
        // next poll completes the experience: the record is removed and one notification is shown.
        running.setStartTime(System.currentTimeMillis() - 61000);
        db.updateRecord(running);
        new TaskPoller(context).poll();
        assertNull(db.queryAll());
        List<Notification> shown = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Game 体验完成", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void appLeftEarlyShowsTheOfferTypesExitTipAndSavesUnexpStat() throws Exception {
        PackageInfoHelper.recordAd(context, "com.quit", new AdRequest("w8", "com.quit", "Quit"));
        AdInfo ad = new AdInfo();
        ad.setPackageName("com.quit");
        ad.setAdId("w8");
        ad.setAppType(3);
        AdCacheManager.getInstance(context).saveAds(Collections.singletonList(ad));
        // Running for 5 s of a required 60 s while the launcher is in front, which the poll treats
        // as leaving early.
        db.insertRecord(record("com.quit", 1, 1, System.currentTimeMillis() - 5000, 60000));
        foreground("com.launcher");

        new TaskPoller(context).poll();
        // The running flag is cleared but the record is kept, and an unexp stat naming ad w8 is
        // written to stat_records.
        assertNull(db.queryRunningApp());
        assertEquals(1, db.queryAll().size());
        String stats = context.getSharedPreferences("stat_records", Context.MODE_PRIVATE).getString("a_wall", "");
        assertTrue(stats, stats.contains("\"type\":\"unexp\"") && stats.contains("\"adId\":\"w8\""));
        // Idles the main looper for up to three seconds until a toast appears; for app type 3 its
        // text is ConfigManager.getAltExitTip().
        long end = System.currentTimeMillis() + 3000;
        while (ShadowToast.getTextOfLatestToast() == null && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(ConfigManager.getAltExitTip(), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anInstalledOfferOfType1OpensWithoutTipOrExperience() {
        for (String pkg : new String[] {"com.done", "com.todo"}) {
            AdInfo ad = new AdInfo();
            ad.setPackageName(pkg);
            ad.setAdId("w-" + pkg);
            // Both ads are type 1; only com.done is marked installed, with install state 1.
            ad.setInstallState(pkg.equals("com.done") ? 1 : 0);
            ad.setAppType(1);
            AdCacheManager.getInstance(context).saveAds(Collections.singletonList(ad));
            AdSlot slot = new AdSlot(null, new AdRequest("w-" + pkg, pkg, "App"));
            slot.setOpenApp(true);
            slot.setReward(60000, "coins");
            slot.setTip("tip " + pkg);
            // A session with open-app, a 60 s reward and a tip is stored before the handler runs.
            InstallSessionManager.getInstance(context).putSession(new InstallSession(pkg, null, slot, null));
            new InstallSuccessHandler(pkg).handleInstallSuccess(context);
        }
        // Advances the main looper three seconds so tips can be shown, then lets the poll
        // scheduler go idle before querying.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        PollScheduler.onIdle(context);
        // The installed type-1 offer gets neither an experience record nor its tip; the other
        // offer gets both.
        assertNull(db.queryByPackage("com.done"));
        assertEquals(60000, db.queryByPackage("com.todo").getRequiredMillis());
        assertFalse(ShadowToast.showedToast("tip com.done"));
        assertEquals("tip com.todo", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
    }

    /**
     * Starts the scheduler on the real clock; after 2.5 s, TaskPoller.pollSeconds has risen by
     * exactly one.
     */
    @Test
    public void pollingStopsWhenNoRecordsAreLeft() throws Exception {
        int before = TaskPoller.pollSeconds;
        PollScheduler.start(context);
        Thread.sleep(2500);
        assertEquals(before + 1, TaskPoller.pollSeconds);
    }
}
