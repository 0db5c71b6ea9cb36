/*
 * Both recordAd overloads write into the "ad_packages" preferences under different keys, so a
 * package can keep a request and its text side by side.
 */
package net.lorravik.tools.experience.store;

import android.content.Context;
import android.content.SharedPreferences;

import net.lorravik.tools.core.ads.model.request.AdRequest;

/** Keeps, per package, the ad request of its install and the text that comes with it. */
public class PackageInfoHelper {

    private static SharedPreferences store(Context context) {
        return context.getSharedPreferences("ad_packages", Context.MODE_PRIVATE);
    }

    public static void recordAd(Context context, String packageName, AdRequest request) {
        // The package "com.example.app" is stored under "request_com.example.app". A later call
        // for the same package overwrites it.
        store(context).edit().putString("request_" + packageName, request.toJson()).apply();
    }

    public static void recordAd(Context context, String packageName, String extra) {
        store(context).edit().putString("extra_" + packageName, extra).apply();
    }

    /** The request recorded for the package, or null. */
    public static AdRequest findAdRequest(Context context, String packageName) {
        String json = store(context).getString("request_" + packageName, null);
        // A stored request is rebuilt from the JSON that recordAd wrote.
        return json == null ? null : AdRequest.fromJson(json);
    }

    /** The text recorded for the package, or null. */
    public static String getExtra(Context context, String packageName) {
        return store(context).getString("extra_" + packageName, null);
    }
}
