/*
 * Holds an ad id and app identity that cannot change, with a JSON round trip: toJson writes the
 * three fields and fromJson reads them back. isEnabled simply mirrors isValid.
 */
package net.lorravik.tools.core.ads.model.request;

import org.json.JSONException;
import org.json.JSONObject;

/** The ad behind a download, an install or a try: its id and its app. */
public class AdRequest {

    private final String adId;
    private final String packageName;
    private final String appName;

    public AdRequest(String adId, String packageName, String appName) {
        this.adId = adId;
        this.packageName = packageName;
        this.appName = appName;
    }

    public String getAdId() {
        return adId;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getAppName() {
        return appName;
    }

    /** Whether the request names an ad and its app. */
    public boolean isValid() {
        // Both ad id and package name must be non-null and non-empty, but the app name is not
        // checked. For example, new AdRequest("7", "p", null) is valid.
        return adId != null && adId.length() > 0 && packageName != null && packageName.length() > 0;
    }

    /** Whether the ad's effects are to be shown and reported. */
    public boolean isEnabled() {
        return isValid();
    }

    public String toJson() {
        try {
            return new JSONObject().put("adId", adId).put("packageName", packageName).put("appName", appName).toString();
        } catch (JSONException e) {
            return null;
        }
    }

    /** The request in toJson's text, or null for other text. */
    public static AdRequest fromJson(String json) {
        try {
            JSONObject object = new JSONObject(json);
            // optString with a null fallback keeps missing keys null rather than empty. Any parse
            // failure, including a null argument, returns null.
            return new AdRequest(object.optString("adId", null), object.optString("packageName", null),
                    object.optString("appName", null));
        } catch (Exception e) {
            return null;
        }
    }
}
