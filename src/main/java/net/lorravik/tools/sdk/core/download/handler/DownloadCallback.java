package net.lorravik.tools.sdk.core.download.handler;

import net.lorravik.tools.core.common.download.info.DownloadInfo;

/** What the download stages report: the stored file is good before or after downloading. */
public interface DownloadCallback {

    /** The stored file is good: before the download (stage 103) or after it (stage 105). */
    void onVerified(DownloadInfo info);
}
