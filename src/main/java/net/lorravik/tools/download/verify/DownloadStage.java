/*
 * Base class for download stages. It derives a log tag from the stage number and logs the stage at
 * DEBUG in process.
 */
package net.lorravik.tools.download.verify;

import android.content.Context;

import net.lorravik.tools.core.common.download.info.DownloadInfo;
import net.lorravik.tools.core.common.log.Logger;
import net.lorravik.tools.sdk.core.download.handler.DownloadCallback;
import net.lorravik.tools.sdk.core.download.task.DownloadTask;

/** One numbered stage of a download; its tag names it in the log. */
public abstract class DownloadStage {

    protected final int stage;
    protected final String tag;

    protected DownloadStage(int stage) {
        this.stage = stage;
        // Stage 105, for example, gets "download_stage_105".
        this.tag = "download_stage_" + stage;
    }

    public int getStage() {
        return stage;
    }

    public void process(Context context, DownloadTask task, DownloadInfo info, DownloadCallback callback) {
        // Passing this as the source prefixes the line with the concrete subclass's simple name.
        // This base version never calls the callback.
        Logger.debug(tag, this, "stage %d: %s", stage, info.getUrl());
    }
}
