/*
 * Extracts a zip archive into a folder and reports to an UnzipListener: onStart first, onProgress
 * after every entry, then onFinish with entry and failure counts, or onError when the archive
 * itself cannot be opened or read. The callbacks run on the thread doing the work, which is the
 * background pool when async is set.
 */
package net.lorravik.tools.lib.core.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import net.lorravik.tools.core.common.log.Logger;
import net.lorravik.tools.lib.core.io.callback.UnzipListener;
import net.lorravik.tools.sdk.base.util.TaskExecutor;

public class ZipUtil {

    /**
     * Unzips the zip into the folder, on the background pool when async is set. An entry that
     * cannot be written, or whose path leaves the folder, counts as failed; an unreadable zip ends
     * in onError.
     */
    public static void unzip(final File zip, final String folder, final UnzipListener listener, boolean async) {
        Runnable work = () -> unzip(zip, new File(folder), listener);
        if (async) {
            TaskExecutor.getInstance().execute(work);
        } else {
            work.run();
        }
    }

    private static void unzip(File zip, File folder, UnzipListener listener) {
        listener.onStart();
        int total = 0;
        int fail = 0;
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            // The canonical root ends with a separator, so a sibling such as folder_x, whose path
            // starts with the folder's name, does not count as inside it.
            String root = folder.getCanonicalPath() + File.separator;
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                total++;
                File target = new File(folder, entry.getName());
                try {
                    // An entry named ../a.txt resolves outside root and is counted as failed
                    // without being written.
                    if (!target.getCanonicalPath().startsWith(root)) {
                        fail++;
                    } else if (entry.isDirectory()) {
                        target.mkdirs();
                    } else {
                        target.getParentFile().mkdirs();
                        try (OutputStream out = new FileOutputStream(target)) {
                            // transferTo copies only the current entry, because ZipInputStream
                            // reports end of stream at the entry's end.
                            in.transferTo(out);
                        }
                    }
                } catch (Exception e) {
                    Logger.error("io_", ZipUtil.class, e);
                    fail++;
                }
                // onProgress gets the running entry count, failed entries included.
                listener.onProgress(total);
            }
        } catch (Exception e) {
            // A read failure ends in onError only; onFinish is not called, and entries already
            // written stay on disk.
            Logger.error("io_", ZipUtil.class, e);
            listener.onError();
            return;
        }
        listener.onFinish(total, fail);
    }
}
