/*
 * A serializable page description whose level and flags are fixed at construction, while every
 * other field is filled through setters afterwards. getUrl falls back to the alternate url.
 * setExtraInfo and setTopTitleLayoutConfig both write the one field that getTopTitleLayoutConfig
 * reads.
 */
package net.lorravik.tools.core.ads.web.request;

import java.io.Serializable;

import net.lorravik.tools.core.ads.model.AdExtraInfo;

/**
 * One ad page to show: its url, how to request it, its texts and tracking, under the level and
 * flags of the ad environment. The extra info that the actions set is the top title layout that
 * the handler reads.
 */
public class AdConfig implements Serializable {

    private final int adLevel;
    private final int adFlags;
    /**
     * adState has no setter, so it keeps its initial 0.
     */
    private int adState;
    /**
     * Separate from the final adFlags; this value can change after construction.
     */
    private int flags;
    private int requestMethod;
    private int priority;
    private int position;
    /**
     * The url and the alternate url are kept apart and combined only when read, so a url set later
     * overrides a stored alternate url without erasing it.
     */
    private String url;
    private String alternateUrl;
    private String postData;
    private String title;
    private String description;
    private String name;
    private String tag;
    private String pu;
    private String plu;
    private String appInfo;
    private String clientInfo;
    private String extraData;
    private String trackInfo;
    /**
     * Null until either setter runs. AdExtraInfo is Serializable too, so the layout travels with
     * the serialized config.
     */
    private AdExtraInfo topTitleLayoutConfig;

    /**
     * Level and flags cannot change after this point. Every other field starts as null, 0 or
     * false.
     */
    public AdConfig(int adLevel, int adFlags) {
        this.adLevel = adLevel;
        this.adFlags = adFlags;
    }

    public int getAdLevel() {
        return adLevel;
    }

    public int getAdFlags() {
        return adFlags;
    }

    public int getAdState() {
        return adState;
    }

    public int getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    /** 2 posts the post data to the url; anything else loads the url. */
    public int getRequestMethod() {
        return requestMethod;
    }

    public void setRequestMethod(int requestMethod) {
        this.requestMethod = requestMethod;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /** The url, else the alternate url that a page with a non-zero url type gives. */
    public String getUrl() {
        // The url is returned whenever it is non-null. Only a null url falls back to the alternate
        // url, which may itself be null.
        return url != null ? url : alternateUrl;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setAlternateUrl(String alternateUrl) {
        this.alternateUrl = alternateUrl;
    }

    public String getPostData() {
        return postData;
    }

    public void setPostData(String postData) {
        this.postData = postData;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setPu(String pu) {
        this.pu = pu;
    }

    public void setPlu(String plu) {
        this.plu = plu;
    }

    public String getAppInfo() {
        return appInfo;
    }

    public void setAppInfo(String appInfo) {
        this.appInfo = appInfo;
    }

    public String getClientInfo() {
        return clientInfo;
    }

    public void setClientInfo(String clientInfo) {
        this.clientInfo = clientInfo;
    }

    public String getExtraData() {
        return extraData;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    public String getTrackInfo() {
        return trackInfo;
    }

    public void setTrackInfo(String trackInfo) {
        this.trackInfo = trackInfo;
    }

    public AdExtraInfo getTopTitleLayoutConfig() {
        return topTitleLayoutConfig;
    }

    public void setTopTitleLayoutConfig(AdExtraInfo config) {
        this.topTitleLayoutConfig = config;
    }

    /**
     * Same effect as setTopTitleLayoutConfig; the last call of either one wins.
     */
    public void setExtraInfo(AdExtraInfo extraInfo) {
        this.topTitleLayoutConfig = extraInfo;
    }

}
