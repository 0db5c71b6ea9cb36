package net.lorravik.tools.sdk.core.download.handler;

import net.lorravik.tools.core.common.download.info.DownloadInfo;

/** What the download stages report: the stored file is good before or after downloading. */
public interface DownloadCallback {

    /** The file stored before the download is good (stage 103). */
    void onVerified(DownloadInfo info);

    /** The downloaded file passed its check again (stage 105). */
    void onRetry(DownloadInfo info);
}
