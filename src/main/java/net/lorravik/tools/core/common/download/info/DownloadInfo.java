/*
 * Carries a download's url and user agent, fixed at construction, plus a length, page url and
 * target file that can be set later. The key and the id both come from hashing the url, so two
 * infos with the same url share a key. getContentLength and getTotalSize return the same field.
 */
package net.lorravik.tools.core.common.download.info;

import java.io.File;

import net.lorravik.tools.codec.Md5Util;

/** One download: its url, the file it goes to, its length, and the page and agent behind it. */
public class DownloadInfo {

    private final String url;
    private final String userAgent;
    private long contentLength;
    private String pageUrl;
    private File file;

    public DownloadInfo(String url) {
        // The constructors chain down to the three-argument one, so a missing agent is null and a
        // missing length is 0, which counts as unknown.
        this(url, null);
    }

    public DownloadInfo(String url, String userAgent) {
        this(url, userAgent, 0);
    }

    public DownloadInfo(String url, String userAgent, long contentLength) {
        this.url = url;
        this.userAgent = userAgent;
        this.contentLength = contentLength;
    }

    /** Whether the url is an http or https address. */
    public boolean isValid() {
        return url != null && (url.startsWith("http://") || url.startsWith("https://"));
    }

    public String getUrl() {
        return url;
    }

    /** The download's key: the MD5 of its url. */
    public String getKey() {
        // Recomputed on every call; the same url always gives the same key.
        return Md5Util.md5String(url);
    }

    public String getId() {
        return getKey();
    }

    public String getUserAgent() {
        return userAgent;
    }

    public String getPageUrl() {
        return pageUrl;
    }

    public void setPageUrl(String pageUrl) {
        this.pageUrl = pageUrl;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    /** The length in bytes that the server gives; 0 or less when unknown. */
    public long getContentLength() {
        return contentLength;
    }

    public long getTotalSize() {
        return contentLength;
    }

    public void setLength(long contentLength) {
        this.contentLength = contentLength;
    }
}
