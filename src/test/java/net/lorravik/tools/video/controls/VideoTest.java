/*
 * Drives VideoPlayer, PlayerControlView, the loading messages of VideoControlView and
 * VideoTipDialog under Robolectric. ShadowVideoView reports path, state and position, and a
 * LoopbackServer serves a 32-byte /app.apk and collects report posts. Time moves forward only when
 * the main looper is idled, and off-thread work is awaited with MainLooper.idleUntil. Control bars
 * are subclassed to count releases, which shows that a player releases only once.
 */
package net.lorravik.tools.video.controls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import net.lorravik.tools.AdBrowser;
import net.lorravik.tools.R;
import net.lorravik.tools.bitmap.ImageConfig;
import net.lorravik.tools.core.ads.config.ConfigManager;
import net.lorravik.tools.core.ads.web.request.AdConfig;
import net.lorravik.tools.core.common.download.info.DownloadInfo;
import net.lorravik.tools.download.listener.DownloadMonitor;
import net.lorravik.tools.spot.StatTracker;
import net.lorravik.tools.testing.LoopbackServer;
import net.lorravik.tools.testing.MainLooper;
import net.lorravik.tools.testing.Singletons;
import net.lorravik.tools.video.listener.VideoApkDownloadListener;
import net.lorravik.tools.video.model.VideoData;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class VideoTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Activity activity;
    private RelativeLayout parent;
    private LoopbackServer server;
    /**
     * Counts onPlayerReleased calls from every bar made by bar(). JUnit builds a new test instance
     * per test, so the count starts at zero each time.
     */
    private final AtomicInteger releases = new AtomicInteger();

    @Before
    public void setUp() throws Exception {
        // DownloadMonitor and ImageConfig hold static state, so both are reset before each test to
        // keep earlier downloads or paths from leaking in.
        Singletons.reset(DownloadMonitor.class, "instance");
        ImageConfig.primaryImagePath = null;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        parent = new RelativeLayout(activity);
        activity.setContentView(parent);
        // Serves 32 zero bytes at /app.apk so an apk click URL has a real file to download.
        server = new LoopbackServer().respond("/app.apk", new byte[32]);
        ConfigManager.setReportUrl(server.url("/report"));
    }

    @After
    public void tearDown() {
        ConfigManager.setReportUrl(null);
        server.close();
    }

    private PlayerControlView bar() {
        PlayerControlView bar = new PlayerControlView(activity, false, 2) {
            @Override
            public void onPlayerReleased() {
                releases.incrementAndGet();
                super.onPlayerReleased();
            }
        };
        parent.addView(bar);
        return bar;
    }

    private VideoPlayer player(VideoData data, PlayerControlView bar) {
        VideoPlayer player = new VideoPlayer(activity, parent, data, bar);
        // The countdown texts asserted below are derived from this 30000 ms duration.
        shadowOf(player.getVideoView()).setDuration(30000);
        return player;
    }

    private static VideoData video(String localPath, String clickUrl) {
        VideoData data = new VideoData();
        data.url = "http://ads.test/video/1";
        data.videoUrl = "http://cdn.test/v.mp4";
        data.localPath = localPath;
        data.clickUrl = clickUrl;
        data.linkTitle = "Game";
        return data;
    }

    /**
     * Idles the main looper until some request starts with prefix, and fails with the prefix as
     * message if idleUntil gives up.
     */
    private void awaitRequest(String prefix) throws InterruptedException {
        assertTrue(prefix, MainLooper.idleUntil(() -> server.requests.stream().anyMatch(r -> r.startsWith(prefix))));
    }

    @Test
    public void playerPlaysCountsDownPausesAndReleasesOnce() throws Exception {
        File local = tmp.newFile("v.mp4");
        PlayerControlView bar = bar();
        VideoPlayer player = player(video(local.getPath(), server.url("/app.apk")), bar);
        // localPath names an existing file, so that path is what the VideoView plays. With
        // localPath null, the last lines show the stream URL played instead.
        assertTrue(player.play());
        ShadowVideoView view = shadowOf(player.getVideoView());
        assertEquals(local.getPath(), view.getVideoPath());
        assertEquals(View.VISIBLE, bar.controlLayout.getVisibility());
        assertEquals(View.INVISIBLE, bar.coverView.getVisibility());
        // This click URL, an .apk on the test server, gives 马上体验. The landing page in the next
        // test gives 了解详情.
        assertEquals("马上体验", bar.getClickTv().getText().toString());

        // After 1.5 s of looper time the countdown has run. At position 0 of 30000 ms it reads 30
        // seconds left.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals("剩余 30 秒", bar.timeText.getText().toString());
        assertEquals(View.VISIBLE, bar.getClickTv().getVisibility());
        player.getVideoView().seekTo(12400);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // Seeking to 12400 leaves 17600 ms, shown as 17, so the remaining seconds are truncated
        // rather than rounded.
        assertEquals("剩余 17 秒", bar.timeText.getText().toString());

        // Pausing saves the position, so the seek to 20000 while paused is discarded and resume
        // returns to 12400.
        player.pausePlayback();
        player.getVideoView().seekTo(20000);
        player.resumePlayback();
        assertEquals(12400, player.getVideoView().getCurrentPosition());
        assertEquals(ShadowVideoView.RESUME, view.getCurrentVideoState());

        // The second release must do nothing: the view is stopped and nulled once, and releases
        // stays at 1.
        player.release();
        player.release();
        assertEquals(ShadowVideoView.STOP, view.getCurrentVideoState());
        assertNull(player.getVideoView());
        assertEquals(1, releases.get());

        VideoPlayer streamed = player(video(null, null), bar());
        assertTrue(streamed.play());
        assertEquals("http://cdn.test/v.mp4", shadowOf(streamed.getVideoView()).getVideoPath());
    }

    @Test
    public void clickTextTracksThenOpensOrDownloadsAndReleases() throws Exception {
        PlayerControlView bar = bar();
        VideoPlayer player = player(video("/none", "http://land.test/page"), bar);
        player.play();
        assertEquals("了解详情", bar.getClickTv().getText().toString());
        // One click posts a type=1 report carrying the URL-encoded ad url. It then starts
        // AdBrowser with an AdConfig holding the click URL, hides clickView and releases the
        // player.
        bar.getClickTv().performClick();
        awaitRequest("POST /report type=1&ad=http%3A%2F%2Fads.test%2Fvideo%2F1");
        Intent opened = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(AdBrowser.class.getName(), opened.getComponent().getClassName());
        assertEquals("http://land.test/page", ((AdConfig) opened.getSerializableExtra("")).getUrl());
        assertEquals(View.GONE, bar.clickView.getVisibility());
        assertEquals(1, releases.get());

        PlayerControlView apkBar = bar();
        // With an .apk click URL the click downloads instead. The server sees GET /app.apk, then a
        // notification carrying ConfigManager's finish text appears.
        player(video("/none", server.url("/app.apk")), apkBar).play();
        apkBar.getClickTv().performClick();
        awaitRequest("GET /app.apk");
        NotificationManager notices = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(MainLooper.idleUntil(() -> shadowOf(notices).getAllNotifications().stream()
                .anyMatch(n -> ConfigManager.getDownloadFinishText().equals(n.extras.getString(Notification.EXTRA_TEXT)))));

        // CopyOnWriteArrayList because the listener may add from another thread while idleUntil
        // reads the list.
        List<String> ready = new CopyOnWriteArrayList<>();
        // Only onPause records anything, so the wait ends once a pause is reported for this URL.
        StatTracker.startDownload(activity, video("/none", null), server.url("/app.apk?again"), 24, new VideoApkDownloadListener() {
            public void onCreate(DownloadInfo info) { }
            public void onStart(int id) { }
            public void onProgress(DownloadInfo info, long downloaded, long total, int percent, long bytes) { }
            public void onPause(DownloadInfo info) { ready.add(info.getUrl()); }
            public void onFinish(DownloadInfo info) { }
            public void onFailed(DownloadInfo info) { }
            public void onCancel(DownloadInfo info) { }
        });
        assertTrue(MainLooper.idleUntil(() -> ready.contains(server.url("/app.apk?again"))));
    }

    @Test
    public void replayTimesAndLoadingTexts() {
        PlayerControlView bar = bar();
        VideoPlayer player = player(video("/none", null), bar);
        player.play();
        // Seeking to 29000 and calling the completion listener directly acts out the end of
        // playback.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        player.getVideoView().seekTo(29000);
        shadowOf(player.getVideoView()).getOnCompletionListener().onCompletion(null);
        assertEquals(View.VISIBLE, bar.replayButton.getVisibility());
        // shows compares the drawn bitmap pixel for pixel with the decoded resource, so the exact
        // replay and close art must be set.
        assertTrue(shows(bar.replayButton, R.drawable.video_replay));
        assertTrue(shows(bar.findViewById(1001), R.drawable.video_close));
        bar.replayButton.performClick();
        assertEquals(0, player.getVideoView().getCurrentPosition());
        assertEquals(View.INVISIBLE, bar.replayButton.getVisibility());

        // setFinishTime(5) writes its text into view 1006 and 0 hides it with GONE. setTime does
        // no range check, so -2 is shown as it is.
        bar.setFinishTime(5);
        TextView finish = bar.findViewById(1006);
        assertEquals("5 秒后关闭", finish.getText().toString());
        bar.setFinishTime(0);
        assertEquals(View.GONE, finish.getVisibility());
        bar.setTime(-2);
        assertEquals("剩余 -2 秒", bar.timeText.getText().toString());

        TextView loading = loadingText(bar);
        // Each pair is a progress value sent as arg1 of message 0, and the index of the expected
        // text. 50 shows 50%, -1 shows the failure text, and both 0 and 120 show the done text.
        for (int[] step : new int[][] {{50, 0}, {-1, 1}, {0, 2}, {120, 2}}) {
            // Messages go through the static mainHandler and are handled only when idle() runs the
            // looper.
            VideoControlView.mainHandler.obtainMessage(0, step[0], 0).sendToTarget();
            shadowOf(Looper.getMainLooper()).idle();
            String expected = new String[] {"正在加载视频··· [50%]", "视频加载失败", "正在加载视频··· [完成]"}[step[1]];
            assertEquals(expected, loading.getText().toString());
        }
    }

    private boolean shows(ImageView view, int art) {
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        return shown != null && shown.sameAs(BitmapFactory.decodeResource(activity.getResources(), art));
    }

    /**
     * Finds the loading label among controlBar's children by its 正在 prefix, or gives null. So it
     * must run before the text changes to a failure.
     */
    private static TextView loadingText(PlayerControlView bar) {
        for (int i = 0; i < bar.controlBar.getChildCount(); i++) {
            View child = bar.controlBar.getChildAt(i);
            if (child instanceof TextView && ((TextView) child).getText().toString().startsWith("正在")) {
                return (TextView) child;
            }
        }
        return null;
    }

    @Test
    public void aStreamThatFailsSaysSo() {
        PlayerControlView bar = bar();
        // Built without player(), so no duration is set on the shadow.
        VideoPlayer player = new VideoPlayer(activity, parent, video("/none", null), bar);
        TextView loading = loadingText(bar);
        player.play();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // After an error with what=1 and 3 s of looper time, the failure text must be visible and
        // the click text GONE.
        shadowOf(player.getVideoView()).getOnErrorListener().onError(null, 1, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("视频加载失败", loading.getText().toString());
        assertEquals(View.VISIBLE, loading.getVisibility());
        assertEquals(View.GONE, bar.getClickTv().getVisibility());
    }

    @Test
    public void tipDialogBuildsEachTypeWithItsButtons() {
        // Indexed by dialog type 1 to 8, with index 0 unused. These are the text of message view
        // 3007 and the button ids each type puts in row 3.
        String[] texts = {null, "退出将无法获取奖励 \n确定要退出吗？", "当前网络异常！\n不能正常播放！", "当前网络在非WiFi状态下，播放有流量损耗",
                "今天已无可播放视频！\n请明天再试。", "暂时无可播放视频！\n请稍后再试。", "是否下载此APP？", "请将手机时间调整为正确的时间！", "设备无法获取广告。播放失败！"};
        int[][] buttons = {null, {3004, 3005}, {3003}, {3004, 3006}, {3003}, {3003}, {3004, 3006}, {3003}, {3003}};
        StringBuilder clicked = new StringBuilder();
        for (int type = 1; type <= 8; type++) {
            VideoTipDialog dialog = new VideoTipDialog(activity, type, null, v -> clicked.append(v.getId()).append(' '));
            assertEquals(texts[type], ((TextView) dialog.findViewById(3007)).getText().toString());
            ViewGroup row = dialog.findViewById(3);
            assertEquals(buttons[type].length, row.getChildCount());
            for (int id : buttons[type]) {
                dialog.findViewById(id).performClick();
            }
        }
        // Each click appends its button id, so the string lists every type's buttons in order:
        // type 1 gives 3004 3005, type 2 gives 3003, and so on.
        assertEquals("3004 3005 3003 3004 3006 3003 3003 3004 3006 3003 3003 ", clicked.toString());
        // A non-null text argument replaces the type's default message.
        assertEquals("走开", ((TextView) new VideoTipDialog(activity, 1, "走开", null).findViewById(3007)).getText().toString());
        assertEquals(" 下载 ", ((TextView) new VideoTipDialog(activity, 6, null, null).findViewById(3006)).getText().toString());
    }
}
