/*
 * Builds the text from the request's app name followed by a fixed suffix chosen by the effect
 * type; the context is unused.
 */
package net.lorravik.tools.core.ads.experience.notification.record;

import android.content.Context;

import net.lorravik.tools.core.ads.model.request.AdRequest;

/** The text that tells the user about an effect of an ad. */
public class NotificationTextBuilder {

    /** Effect types: 3 installed, 4 signed in, 13 tried long enough; others name the app only. */
    public static String build(Context context, AdRequest request, int type) {
        // A null request or null name gives an empty app name, so type 3 then yields only the
        // suffix with its leading space.
        String app = request == null || request.getAppName() == null ? "" : request.getAppName();
        switch (type) {
            case 3:
                return app + " 安装成功";
            case 4:
                return app + " 签到成功";
            case 13:
                return app + " 体验完成";
            default:
                return app;
        }
    }
}
