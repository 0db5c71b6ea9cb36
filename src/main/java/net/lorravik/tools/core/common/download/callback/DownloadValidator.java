package net.lorravik.tools.core.common.download.callback;

import net.lorravik.tools.core.common.download.info.DownloadInfo;

/** Decides whether a stored download can be used. */
public interface DownloadValidator {

    /** Whether the stored file of the download is good. */
    boolean verify(DownloadInfo info);

    /** Whether the check of the file's length against the server's is skipped. */
    boolean isSkipped(DownloadInfo info);
}
