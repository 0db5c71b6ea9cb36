/*
 * Small file helpers that log failures under the io_ tag and report them as false or null instead
 * of throwing.
 */
package net.lorravik.tools.lib.core.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import net.lorravik.tools.core.common.log.Logger;
import net.lorravik.tools.core.util.io.FileUtils;

public class FileUtil {

    /** Copies the file into the stream and closes it; false when either side fails. */
    public static boolean copy(File source, OutputStream target) {
        if (source == null || target == null) {
            return false;
        }
        // The caller's target is bound as a resource too, so it is closed here even when the copy
        // fails; the caller must not write to it afterwards.
        try (InputStream in = new FileInputStream(source); OutputStream out = target) {
            in.transferTo(out);
            return true;
        } catch (Exception e) {
            Logger.error("io_", FileUtil.class, e);
            return false;
        }
    }

    /** A new stream that writes the file, or null when it cannot be opened. */
    public static OutputStream openStream(File file) {
        try {
            // Missing parent folders are made first; a path with no parent makes getParentFile
            // null, and the exception that follows is caught and gives null.
            file.getParentFile().mkdirs();
            return new FileOutputStream(file);
        } catch (Exception e) {
            Logger.error("io_", FileUtil.class, e);
            return null;
        }
    }

    public static boolean delete(File file) {
        return FileUtils.delete(file);
    }
}
