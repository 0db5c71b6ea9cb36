/*
 * Declares the callbacks a download manager calls for each task, each passing that task's
 * DownloadInfo. dispatchProgress also gives the current and total counts along with percent and
 * speed.
 */
package net.lorravik.tools.core.common.download.callback;

import net.lorravik.tools.core.common.download.info.DownloadInfo;

/**
 * The download manager's events. A successful task is started, makes progress, finishes, and is
 * then pending: its file is verified and waits to be used.
 */
public interface DownloadListener {

    void onStarted(DownloadInfo info);

    /** progress in percent, speed in bytes a second. */
    void dispatchProgress(DownloadInfo info, long current, long total, int progress, long speed);

    void onFinished(DownloadInfo info);

    void onPending(DownloadInfo info);

    void onPaused(DownloadInfo info);

    void onCancelled(DownloadInfo info);

    void onError(DownloadInfo info);
}
