/*
 * Returns the app's private cache directory through the context's getCacheDir.
 */
package net.lorravik.tools.os.cache;

import android.content.Context;

import java.io.File;

public class CacheDirectory {

    /** The app's private cache directory. */
    public static File getDirectory(Context context) {
        return context.getCacheDir();
    }
}
