/*
 * Decodes an image file into a Bitmap. A null or empty path gives null before any decoding, and
 * BitmapFactory.decodeFile also gives null for a file it cannot decode.
 */
package net.lorravik.tools.sdk.base.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapLoader {

    /** The image in the file at path, or null when there is none. */
    public static Bitmap loadBitmap(String path) {
        if (path == null || path.length() == 0) {
            return null;
        }
        return BitmapFactory.decodeFile(path);
    }
}
