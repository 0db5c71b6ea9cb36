/*
 * Produces PNG bytes of a blank image of a given size, for the ad images the test servers return.
 */
package net.lorravik.tools.testing;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/** PNG bytes of a plain image, for servers that serve ad images. */
public final class Images {

    public static byte[] png(int width, int height) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The bitmap's pixels are never set, so the image carries nothing but its size.
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, bytes);
        return bytes.toByteArray();
    }
}
