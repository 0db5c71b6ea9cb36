/*
 * Trims a FileCache on whatever thread runs it, and logs any throwable so a failed pass ends
 * quietly.
 */
package net.lorravik.tools.filecache;

import java.io.File;
import java.util.Arrays;

import net.lorravik.tools.core.common.log.Logger;

/**
 * Drops the cache's expired files, then deletes the oldest files until the rest fit in maxSize
 * bytes.
 */
class CleanupTask implements Runnable {

    private final FileCache cache;

    CleanupTask(FileCache cache) {
        this.cache = cache;
    }

    @Override
    public void run() {
        try {
            File[] files = cache.listFiles();
            if (files == null) {
                return;
            }
            Arrays.sort(files, new LastModifiedComparator(cache));
            long total = 0;
            for (File file : files) {
                if (cache.isExpired(file)) {
                    file.delete();
                } else {
                    total += file.length();
                }
            }
            // A maxSize of 0 or less means no limit. For example, with maxSize 100 and kept files
            // of 60, 50 and 30 in sorted order, total is 140; deleting the first brings it to 80
            // and the loop stops.
            for (int i = 0; i < files.length && cache.maxSize > 0 && total > cache.maxSize; i++) {
                // Files already deleted as expired no longer exist, so they are skipped and are
                // not subtracted twice.
                if (files[i].exists()) {
                    long length = files[i].length();
                    if (files[i].delete()) {
                        total -= length;
                    }
                }
            }
        } catch (Throwable t) {
            Logger.error("download_", this, t);
        }
    }
}
