/*
 * Pairs a download's info and validator with its current stage, the one field that changes.
 */
package net.lorravik.tools.sdk.core.download.task;

import java.io.File;

import net.lorravik.tools.core.common.download.callback.DownloadValidator;
import net.lorravik.tools.core.common.download.info.DownloadInfo;

/** A download as it moves through the stages: 100 failed, 103 check, 104 download, 105 verify. */
public class DownloadTask {

    private final DownloadInfo info;
    private final DownloadValidator validator;
    /**
     * Volatile, so a stage set on one thread is seen at once by another reading it.
     */
    private volatile int stage;

    public DownloadTask(DownloadInfo info, DownloadValidator validator, int stage) {
        this.info = info;
        this.validator = validator;
        this.stage = stage;
    }

    public DownloadInfo getInfo() {
        return info;
    }

    public File getFile() {
        // Read through the info each time, so it follows whatever file the info holds now.
        return info.getFile();
    }

    public DownloadValidator getValidator() {
        return validator;
    }

    public int getStage() {
        return stage;
    }

    public void setStage(int stage) {
        this.stage = stage;
    }
}
