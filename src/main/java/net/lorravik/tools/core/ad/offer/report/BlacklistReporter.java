/*
 * Sends a list of package names to the configured report server as one synchronous form post. It
 * is a static helper that keeps no state between calls.
 */
package net.lorravik.tools.core.ad.offer.report;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import net.lorravik.tools.core.ads.config.ConfigManager;
import net.lorravik.tools.network.http.client.TextRequestTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/** Tells the report server which offered packages are installed here though it thinks not. */
public class BlacklistReporter {

    /** Posts the packages, comma-separated, as "blacklist"; blocks. False without a server or answer. */
    public static boolean report(Context context, List packages) {
        String url = ConfigManager.getReportUrl();
        // Returns before building the form when the report url is unset or the list is null or
        // empty, so nothing is sent over the network.
        if (url == null || packages == null || packages.isEmpty()) {
            return false;
        }
        List<NameValuePair> form = new ArrayList<>();
        form.add(new BasicNameValuePair("blacklist", TextUtils.join(",", packages)));
        return TextRequestTask.postForm(context, url, form) != null;
    }
}
