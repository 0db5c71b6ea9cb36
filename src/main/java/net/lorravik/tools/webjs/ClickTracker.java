/*
 * One eagerly built, process-wide map from ad id to click url; registering an id again replaces
 * its earlier url.
 */
package net.lorravik.tools.webjs;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The click-tracking url of each ad id, asked when its ad is touched. */
public class ClickTracker {

    private static final ClickTracker INSTANCE = new ClickTracker();

    private final Map<String, String> urls = new ConcurrentHashMap<>();

    public static ClickTracker getInstance() {
        return INSTANCE;
    }

    public void registerClick(String adId, String url) {
        // ConcurrentHashMap rejects null keys and values, so a null id or a null url throws
        // NullPointerException here.
        urls.put(adId, url);
    }

    public String getClickUrl(String adId) {
        return adId == null ? null : urls.get(adId);
    }
}
