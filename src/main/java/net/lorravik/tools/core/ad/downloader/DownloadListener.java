/*
 * Declares the callbacks through which the ad download monitor reports each stage of one download
 * to a listener. Every callback except onStart passes that download's DownloadInfo, and onStart
 * passes only a listener id.
 */
package net.lorravik.tools.core.ad.downloader;

import net.lorravik.tools.core.common.download.info.DownloadInfo;

/**
 * A listener of the ad download monitor: a download is created, makes progress, finishes, and
 * pauses with its file ready to install, or fails or is cancelled; onStart tells an install.
 */
public interface DownloadListener {

    void onCreate(DownloadInfo info);

    /** The app of the download with this listener id was installed. */
    void onStart(int id);

    void onProgress(DownloadInfo info, long downloadedBytes, long totalBytes, int percent, long bytesSoFar);

    void onPause(DownloadInfo info);

    void onFinish(DownloadInfo info);

    void onFailed(DownloadInfo info);

    void onCancel(DownloadInfo info);
}
