/*
 * Builds one FileCache per kind, each in its own folder under the app's cache directory; kind 3,
 * for example, gives the folder file_cache_3.
 */
package net.lorravik.tools.lib.app.storage.cache;

import android.content.Context;

import java.io.File;
import java.io.IOException;

import net.lorravik.tools.filecache.FileCache;

public class FileCacheFactory {

    /** The file cache of the given kind, in the app's cache directory, kept without limits. */
    public static FileCache create(Context context, int kind) throws IOException {
        return new FileCache(new File(context.getCacheDir(), "file_cache_" + kind), -1, -1);
    }
}
