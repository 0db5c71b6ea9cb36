/*
 * An immutable pair of download url and file name; either may be null, because the constructor
 * does not check them.
 */
package net.lorravik.tools.core.ad.data.app;

/** What an ad does when taken: download its app from the url, under the file name if given. */
public class AdEffect {

    private final String downloadUrl;
    private final String fileName;

    public AdEffect(String downloadUrl, String fileName) {
        this.downloadUrl = downloadUrl;
        this.fileName = fileName;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getFileName() {
        return fileName;
    }
}
