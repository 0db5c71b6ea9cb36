/*
 * Static helpers for a video ad's side effects. Event reports go as a form post off the calling
 * thread, downloads go through the shared DownloadMonitor wrapped as an ad item, and pages open in
 * AdBrowser as a new task, with an AdConfig as the intent extra.
 */
package net.lorravik.tools.spot;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import net.lorravik.tools.AdBrowser;
import net.lorravik.tools.core.ad.data.app.AdEffect;
import net.lorravik.tools.core.ad.data.app.AdItem;
import net.lorravik.tools.core.ad.data.app.AppDetail;
import net.lorravik.tools.core.ad.model.slot.AdSlot;
import net.lorravik.tools.core.ads.config.ConfigManager;
import net.lorravik.tools.core.ads.web.request.AdConfig;
import net.lorravik.tools.download.listener.DownloadMonitor;
import net.lorravik.tools.network.http.client.TextRequestTask;
import net.lorravik.tools.sdk.base.util.TaskExecutor;
import net.lorravik.tools.video.listener.VideoApkDownloadListener;
import net.lorravik.tools.video.model.VideoData;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/** What a video ad does when used: reports its events, downloads its app, opens its pages. */
public class StatTracker {

    /** Reports an event of the type (1 click, 8 shown) for the ad to the report server, in the background. */
    public static void trackEvent(Context context, VideoData ad, int type) {
        final String url = ConfigManager.getReportUrl();
        // Without a report url or an ad, nothing is sent and nothing is queued.
        if (url == null || ad == null) {
            return;
        }
        final List<NameValuePair> form = new ArrayList<>();
        form.add(new BasicNameValuePair("type", String.valueOf(type)));
        // String.valueOf writes the text null when the ad has no url, so the field is always
        // present.
        form.add(new BasicNameValuePair("ad", String.valueOf(ad.url)));
        // Only the application context goes to the background task, so it keeps no activity alive.
        final Context appContext = context.getApplicationContext();
        TaskExecutor.getInstance().execute(() -> TextRequestTask.postForm(appContext, url, form));
    }

    /** Downloads the ad's app through the ad download monitor; the listener, if any, hears it too. */
    public static void startDownload(Context context, VideoData ad, String apkUrl, int flags, VideoApkDownloadListener listener) {
        DownloadMonitor monitor = DownloadMonitor.getInstance(context.getApplicationContext());
        if (listener != null) {
            // Added before dispatch, so the listener is in place when the download begins.
            monitor.addListener(listener);
        }
        AdItem item = new AdItem(ad.url, new AdEffect(apkUrl, null), new AppDetail(ad.linkTitle, null));
        monitor.dispatchDownload(new AdSlot(item, null), null);
    }

    /** Opens the url in the ad browser under the title. */
    public static void openUrl(Context context, String title, String url) {
        AdConfig page = new AdConfig(0, 0);
        page.setUrl(url);
        page.setTitle(title);
        open(context, page);
    }

    /** Opens the url in the ad browser, posting the parameter when there is one. */
    public static void openLink(Context context, String param, String url) {
        AdConfig page = new AdConfig(0, 0);
        page.setUrl(url);
        if (param != null && param.length() > 0) {
            page.setPostData(param);
            // With a parameter, it goes as post data together with request method 2; without one,
            // only the url is set.
            page.setRequestMethod(2);
        }
        open(context, page);
    }

    private static void open(Context context, AdConfig page) {
        // The new-task flag is needed because the context may be an application context rather
        // than an activity.
        context.startActivity(new Intent(context, AdBrowser.class).putExtra("", page).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
