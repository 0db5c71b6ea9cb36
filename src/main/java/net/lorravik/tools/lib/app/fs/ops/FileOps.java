/*
 * Deletes a file or folder by path through FileUtils.delete; a null path gives false and never
 * touches the file system.
 */
package net.lorravik.tools.lib.app.fs.ops;

import java.io.File;

import net.lorravik.tools.core.util.io.FileUtils;

public class FileOps {

    /** Deletes the file or folder at the path. */
    public static boolean deleteByPath(String path) {
        return path != null && FileUtils.delete(new File(path));
    }
}
