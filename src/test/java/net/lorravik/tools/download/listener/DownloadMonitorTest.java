/*
 * Exercises DownloadMonitor's ad download flow, from an AdSlot to an installed app, under
 * Robolectric, with a LoopbackServer that serves a 2048-byte APK and receives reports. Each
 * download gets a RecordingWebView as its page callback. Progress is read back from the
 * javascript: URLs the monitor loads into that page, matched on their status number by pageSaw.
 * Singletons are reset before every test so that DownloadMonitor, the ad cache, the experience
 * database and install sessions start empty. The tests follow a successful download, failure by
 * cause, the package-added broadcast, the install handler without a session, and install
 * listeners.
 */
package net.lorravik.tools.download.listener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.lorravik.tools.ads.cache.AdCacheManager;
import net.lorravik.tools.ads.cache.AdInfo;
import net.lorravik.tools.codec.Md5Util;
import net.lorravik.tools.core.ad.data.app.AdEffect;
import net.lorravik.tools.core.ad.data.app.AdItem;
import net.lorravik.tools.core.ad.data.app.AppDetail;
import net.lorravik.tools.core.ad.downloader.DownloadListener;
import net.lorravik.tools.core.ad.model.slot.AdCallbackInfo;
import net.lorravik.tools.core.ad.model.slot.AdSlot;
import net.lorravik.tools.core.ads.app.session.InstallSessionManager;
import net.lorravik.tools.core.ads.config.ConfigManager;
import net.lorravik.tools.core.ads.model.request.AdRequest;
import net.lorravik.tools.core.common.download.info.DownloadInfo;
import net.lorravik.tools.experience.store.ExperienceDb;
import net.lorravik.tools.experience.store.PollScheduler;
import net.lorravik.tools.testing.LoopbackServer;
import net.lorravik.tools.testing.MainLooper;
import net.lorravik.tools.testing.RecordingWebView;
import net.lorravik.tools.testing.Singletons;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DownloadMonitorTest {

    private final Application context = RuntimeEnvironment.getApplication();
    private LoopbackServer server;
    private RecordingWebView page;

    @Before
    public void setUp() throws Exception {
        // These singletons keep state across tests in the same JVM; resetting their instance
        // fields makes getInstance build fresh ones that use this test's context and server.
        for (Class<?> type : new Class<?>[] {DownloadMonitor.class, AdCacheManager.class, ExperienceDb.class, InstallSessionManager.class}) {
            Singletons.reset(type, "instance");
        }
        server = new LoopbackServer().respond("/game.apk", new byte[2048]);
        // Reports go to the loopback server, so tests can assert on the POST lines in
        // server.requests.
        ConfigManager.setReportUrl(server.url("/report"));
        page = new RecordingWebView(context);
    }

    @After
    public void tearDown() {
        PollScheduler.onIdle(context);
        ConfigManager.setReportUrl(null);
        server.close();
    }

    /**
     * Builds a slot for ad42 whose effect downloads the given path as game.apk for package
     * com.example.game, with a tip that later appears as a toast.
     */
    private AdSlot slot(String path) {
        AdItem item = new AdItem("ad42", new AdEffect(server.url(path), "game.apk"), new AppDetail("Game", "com.example.game"));
        AdSlot slot = new AdSlot(item, new AdRequest("ad42", "com.example.game", "Game"));
        slot.setTip("Open Game for your reward");
        return slot;
    }

    /**
     * Matches the call built from the callback info (function onDl, id 7) for ad42, with the given
     * status in field b; for example, status 1 matches a URL that starts with
     * javascript:onDl(7,{"a":"ad42","b":1.
     */
    private boolean pageSaw(String status) {
        return page.urls.stream().anyMatch(url -> url.startsWith("javascript:onDl(7,{\"a\":\"ad42\",\"b\":" + status));
    }

    private Notification notification(int id) {
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    /**
     * A fresh page for each download keeps earlier statuses from satisfying the wait, which ends
     * once status 1, 0 or 6 appears, the end states these tests reach.
     */
    private void download(DownloadMonitor monitor, String path) throws InterruptedException {
        page = new RecordingWebView(context);
        monitor.dispatchDownload(slot(path), new AdCallbackInfo(page, "onDl", "7"));
        MainLooper.idleUntil(() -> pageSaw("1") || pageSaw("0") || pageSaw("6"));
    }

    @Test
    public void downloadShowsProgressTheInstallPromptToastsAndCallsThePage() throws Exception {
        DownloadMonitor monitor = DownloadMonitor.getInstance(context);
        download(monitor, "/game.apk");

        // Statuses 2 and 5 are both seen along with the final 1 on a successful download.
        assertTrue(pageSaw("2"));
        assertTrue(pageSaw("5"));
        assertTrue(pageSaw("1"));
        assertTrue(ShadowToast.showedToast(ConfigManager.getDownloadStartText()));
        assertTrue(ShadowToast.showedToast("Game 下载完成"));
        assertTrue(ShadowToast.showedToast("Open Game for your reward"));
        // The install prompt uses the notification id that NotificationListener derives from the
        // download URL.
        Notification prompt = notification(NotificationListener.getTaskId(new DownloadInfo(server.url("/game.apk"))));
        assertEquals(ConfigManager.getDownloadFinishText(), prompt.extras.getString(Notification.EXTRA_TEXT));
        assertNotNull(prompt.contentIntent);
        // The install session for the package holds the downloaded APK's path, and the file has
        // all 2048 bytes.
        File apk = new File(InstallSessionManager.getInstance(context).getSession(context, "com.example.game", null).getApkPath());
        assertEquals(2048, apk.length());

        // Slots with no item, no effect, or an effect without a URL start no download; the short
        // sleep gives any stray request time to reach the server before the count is compared.
        int requests = server.requests.size();
        monitor.dispatchDownload(new AdSlot(null, null), null);
        monitor.dispatchDownload(new AdSlot(new AdItem("x", null, null), null), null);
        monitor.dispatchDownload(new AdSlot(new AdItem("x", new AdEffect(null, null), null), null), null);
        Thread.sleep(100);
        assertEquals(requests, server.requests.size());
    }

    @Test
    public void failureTextFollowsNetworkAndSpaceAndReportsAreSent() throws Exception {
        // Plenty of free space is registered, so the failure below is not put down to storage.
        ShadowStatFs.registerStats(context.getFilesDir(), 100000, 100000, 100000);
        DownloadMonitor monitor = DownloadMonitor.getInstance(context);
        // Each attempt uses a different query, so the three downloads never share a URL.
        download(monitor, "/missing?try=1");
        assertTrue(pageSaw("0"));
        assertTrue(ShadowToast.showedToast(ConfigManager.getDownloadErrorText()));
        // The report is sent asynchronously, so the test waits for its POST before checking that
        // it also names the package.
        MainLooper.idleUntil(() -> server.requests.stream().anyMatch(r -> r.startsWith("POST /report type=7&adId=ad42")));
        assertTrue(server.requests.stream().anyMatch(r -> r.startsWith("POST /report type=7&adId=ad42&packageName=com.example.game")));

        // Zero free blocks turn the next failure into status 6 with the storage-full toast.
        ShadowStatFs.registerStats(context.getFilesDir(), 100, 0, 0);
        download(monitor, "/missing?try=2");
        assertTrue(pageSaw("6"));
        assertTrue(ShadowToast.showedToast(ConfigManager.getStorageFullText()));

        // With no active network, the failure shows the network error text, even though storage is
        // still registered as full.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        download(monitor, "/missing?try=3");
        assertTrue(ShadowToast.showedToast(ConfigManager.getNetworkErrorText()));
    }

    @Test
    public void anInstallBroadcastRunsTheSessionsSteps() throws Exception {
        // The shadow package manager must know the package, a launcher activity with an icon and
        // the shortcut permission, so the shortcut and open-app steps have something to act on.
        ComponentName main = new ComponentName("com.example.game", "com.example.game.Main");
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.game";
        shadowOf(context.getPackageManager()).installPackage(installed);
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(main).icon = android.R.drawable.sym_def_app_icon;
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(main, launcher);
        shadowOf(context).grantPermissions("com.android.launcher.permission.INSTALL_SHORTCUT");
        AdInfo ad = new AdInfo();
        ad.setPackageName("com.example.game");
        ad.setWadId("ad42");
        // Caches an AdInfo for the package before the install arrives.
        AdCacheManager.getInstance(context).saveAds(Collections.singletonList(ad));

        DownloadMonitor monitor = DownloadMonitor.getInstance(context);
        AdSlot slot = slot("/game.apk");
        // Shortcut, open-app and a 60-second reward are the steps the install broadcast is
        // expected to carry out.
        slot.setShortcut(true);
        slot.setOpenApp(true);
        slot.setReward(60000, "coins");
        monitor.dispatchDownload(slot, new AdCallbackInfo(page, "onDl", "7"));
        MainLooper.idleUntil(() -> pageSaw("1"));
        String apk = InstallSessionManager.getInstance(context).getSession(context, "com.example.game", null).getApkPath();

        // The package-added broadcast runs the session's steps; the wait polls until the session
        // for the package is gone.
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game"));
        context.sendBroadcast(added);
        MainLooper.idleUntil(() -> InstallSessionManager.getInstance(context).getSession(context, "com.example.game", null) == null);

        // After the install, the APK is deleted, a shortcut broadcast is sent, the page gets
        // status 3, the notification text changes, the app is launched and an experience record
        // requiring 60000 ms is stored.
        assertFalse(new File(apk).exists());
        assertTrue(shadowOf(context).getBroadcastIntents().stream().anyMatch(i -> "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())));
        assertTrue(pageSaw("3"));
        assertEquals(ConfigManager.getNotificationText(), notification(NotificationListener.getTaskId(new DownloadInfo(server.url("/game.apk")))).extras.getString(Notification.EXTRA_TEXT));
        assertEquals("com.example.game", shadowOf(context).getNextStartedActivity().getComponent().getPackageName());
        assertEquals(60000, ExperienceDb.getInstance(context).queryByPackage("com.example.game").getRequiredMillis());
        // The reward tip toast is checked only after the main looper has advanced by three
        // seconds.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        assertEquals("Open Game for your reward", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
    }

    @Test
    public void withoutSessionOnlyThisAppsPackagesGetTheDefaultTip() throws Exception {
        // Without an install session, a package that is not marked in the shared preferences gets
        // no toast.
        new InstallSuccessHandler("com.elsewhere").handleInstallSuccess(context);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getLatestToast());

        // Marks com.ours in lorravik_prefs under an MD5-derived key; with that mark, the handler
        // shows the default tip.
        context.getSharedPreferences("lorravik_prefs", Context.MODE_PRIVATE).edit()
                .putString(Md5Util.md5String("ydic" + "com.ours"), "1").commit();
        new InstallSuccessHandler("com.ours").handleInstallSuccess(context);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ConfigManager.getDefaultTip(), ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
    }

    @Test
    public void installListenersAreToldExceptTheBuiltInOnes() throws Exception {
        List<Integer> heard = new CopyOnWriteArrayList<>();
        DownloadMonitor monitor = DownloadMonitor.getInstance(context);
        monitor.addListener(new DownloadListener() {
            public void onCreate(DownloadInfo info) { }
            public void onStart(int id) { heard.add(id); }
            public void onProgress(DownloadInfo info, long downloaded, long total, int percent, long bytes) { }
            public void onPause(DownloadInfo info) { }
            public void onFinish(DownloadInfo info) { }
            public void onFailed(DownloadInfo info) { }
            public void onCancel(DownloadInfo info) { }
        });
        // Delivery is waited for rather than assumed to be immediate; the added listener receives
        // id 5 exactly once.
        monitor.notifyInstallListeners(5);
        MainLooper.idleUntil(() -> !heard.isEmpty());
        assertEquals(List.of(5), heard);
    }
}
