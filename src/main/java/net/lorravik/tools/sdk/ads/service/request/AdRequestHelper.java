/*
 * Both public methods build a form and go through post, which reads the ad url from ConfigManager
 * on every call and gives null without a request when it is unset.
 */
package net.lorravik.tools.sdk.ads.service.request;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import net.lorravik.tools.core.ads.config.ConfigManager;
import net.lorravik.tools.core.ads.model.request.AdRequest;
import net.lorravik.tools.network.http.client.TextRequestTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/** Asks the ad server, whose address is a setting, for ad content; blocks, so call it off the UI thread. */
public class AdRequestHelper {

    /** The server's answer to the page's post data, or null when there is no server or no answer. */
    public static String requestContent(Context context, String postData, String extra, int adFlags) {
        List<NameValuePair> form = new ArrayList<>();
        // A null postData or extra is passed on as a pair with a null value; it is not left out.
        form.add(new BasicNameValuePair("data", postData));
        form.add(new BasicNameValuePair("extra", extra));
        form.add(new BasicNameValuePair("flags", String.valueOf(adFlags)));
        return post(context, form);
    }

    /** The server's content for the request's ad. */
    public static String requestContentFor(Context context, AdRequest request) {
        List<NameValuePair> form = new ArrayList<>();
        // The request is dereferenced for its ad id and package name, so it must not be null.
        form.add(new BasicNameValuePair("adId", request.getAdId()));
        form.add(new BasicNameValuePair("packageName", request.getPackageName()));
        return post(context, form);
    }

    private static String post(Context context, List<NameValuePair> form) {
        String url = ConfigManager.getAdUrl();
        // postForm gives null for a non-2xx answer too, so callers cannot tell a missing server
        // from a failed request.
        return url == null ? null : TextRequestTask.postForm(context, url, form);
    }
}
