/*
 * Plain holder of a video ad's strings, filled from JSON by load and written back by toJsonObject
 * under the same six keys.
 */
package net.lorravik.tools.video.model;

import org.json.JSONException;
import org.json.JSONObject;

/** A video ad: its page url, video url, where a click leads (with its parameter and link title), and its local folder. */
public class VideoData {

    public String url;
    public String videoUrl;
    public String clickUrl;
    public String clickParam;
    public String linkTitle;
    /** The folder of the downloaded video and its source/data.js. */
    public String localPath;

    public void load(JSONObject json) {
        if (json == null) {
            return;
        }
        // The null default gives null for a missing key, and a null json argument leaves every
        // field as it was.
        url = json.optString("url", null);
        videoUrl = json.optString("videoUrl", null);
        clickUrl = json.optString("clickUrl", null);
        clickParam = json.optString("clickParam", null);
        linkTitle = json.optString("linkTitle", null);
        localPath = json.optString("localPath", null);
    }

    public JSONObject toJsonObject() throws JSONException {
        // put with a null value removes the key, so null fields are left out of the output and
        // load reads them back as null.
        return new JSONObject().put("url", url).put("videoUrl", videoUrl).put("clickUrl", clickUrl)
                .put("clickParam", clickParam).put("linkTitle", linkTitle).put("localPath", localPath);
    }
}
