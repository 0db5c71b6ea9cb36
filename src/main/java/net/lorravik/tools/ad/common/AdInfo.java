/*
 * Describes one server ad as public fields that a subclass fills in through fromJson. The base has
 * no parsing of its own, so each kind of ad reads its JSON its own way.
 */
package net.lorravik.tools.ad.common;

import org.json.JSONObject;

/** An ad as the ad server describes it: its id, app, texts, image url and checksum. */
public abstract class AdInfo {
    public int spotId;
    public String rsd;
    public String md5;
    public String extraInfo;
    public String name;
    /** Where a click on the ad leads. */
    public String app;
    public String packageName;
    public String tips;
    public String itips;
    public int io;
    /** The ad's image. */
    public String url;

    /** Reads the fields from the server's JSON of one ad. */
    public abstract void fromJson(JSONObject obj);
}
