/*
 * Compares the free space StatFs reports for the app's files folder with the requested byte count.
 */
package net.lorravik.tools.core.common.util;

import android.content.Context;
import android.os.StatFs;

public class StorageUtils {

    /** Whether the app's files folder has room for the given bytes. */
    public static boolean hasEnoughSpace(Context context, long bytes) {
        StatFs stat = new StatFs(context.getFilesDir().getPath());
        // A zero or negative request always returns true.
        return stat.getAvailableBytes() >= bytes;
    }
}
