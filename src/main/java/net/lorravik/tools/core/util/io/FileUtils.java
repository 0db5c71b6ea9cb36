/*
 * Deletes a file or a folder tree depth first.
 */
package net.lorravik.tools.core.util.io;

import java.io.File;

public class FileUtils {

    /** Deletes the file, or the folder with all it holds; true when nothing is left. */
    public static boolean delete(File file) {
        if (file == null || !file.exists()) {
            return true;
        }
        // listFiles returns null for a plain file, which skips the loop. Children go first because
        // a folder must be empty before File.delete can remove it. Their results are ignored, and
        // only the last delete decides the return value.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }
}
