/*
 * Offers two static paths. dispatch with a record builds and shows a notification at once, while
 * dispatch or dispatchAll with a request queue one background form post per effect type to the
 * report server. Nothing is kept between calls, and the report url is read when each call is made.
 */
package net.lorravik.tools.core.ads.experience.notification.record;

import android.app.Notification;
import android.content.Context;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

import net.lorravik.tools.core.ads.config.ConfigManager;
import net.lorravik.tools.core.ads.model.request.AdRequest;
import net.lorravik.tools.core.common.log.Logger;
import net.lorravik.tools.network.http.client.TextRequestTask;
import net.lorravik.tools.sdk.base.util.NotificationHelper;
import net.lorravik.tools.sdk.base.util.TaskExecutor;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/** Shows ad records to the user and reports ad effects to the report server. */
public class AdRecordDispatcher {

    /** Shows the record's text as a notification of its package until its deadline. */
    public static void dispatch(Context context, AdRecord record) {
        try {
            Notification.Builder builder = NotificationHelper.newBuilder(context);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // setTimeoutAfter exists only from Android O. The remaining time is clamped to at
                // least 1 ms, so a deadline already 5 s past gives 1 ms instead of a negative
                // value.
                builder.setTimeoutAfter(Math.max(1, record.deadline - System.currentTimeMillis()));
            }
            builder.setSmallIcon(android.R.drawable.stat_sys_download_done)
                    .setContentTitle(record.text)
                    .setWhen(record.time)
                    .setAutoCancel(true);
            // The notification id is the hash of the package name's text, so a new record for the
            // same package replaces the earlier notification. A null package becomes "null", and
            // all such records share one id.
            NotificationHelper.getNotificationManager(context).notify(String.valueOf(record.packageName).hashCode(), builder.build());
        } catch (Throwable t) {
            Logger.error("exp_", AdRecordDispatcher.class, t);
        }
    }

    /** Reports the effect of the given type for the request, in the background. */
    public static void dispatch(Context context, AdRequest request, int type) {
        dispatchAll(context, request, new int[] {type});
    }

    public static void dispatchAll(Context context, AdRequest request, int[] types) {
        final String url = ConfigManager.getReportUrl();
        if (url == null || request == null || !request.isValid()) {
            Logger.warn("exp_", AdRecordDispatcher.class, "effect not reported: no report server or no ad");
            return;
        }
        // The application context is captured so the queued tasks do not hold on to the caller's
        // context.
        final Context appContext = context.getApplicationContext();
        for (final int type : types) {
            TaskExecutor.getInstance().execute(() -> report(appContext, url, request, type));
        }
    }

    /** Posts one effect as a form: type, adId, packageName, appName. */
    private static void report(Context context, String url, AdRequest request, int type) {
        List<NameValuePair> fields = new ArrayList<>();
        fields.add(new BasicNameValuePair("type", String.valueOf(type)));
        fields.add(new BasicNameValuePair("adId", request.getAdId()));
        fields.add(new BasicNameValuePair("packageName", request.getPackageName()));
        // String.valueOf turns a null app name into the text "null", while adId and packageName
        // are sent as they are. The server's answer is ignored.
        fields.add(new BasicNameValuePair("appName", String.valueOf(request.getAppName())));
        TextRequestTask.postForm(context, url, fields);
    }
}
