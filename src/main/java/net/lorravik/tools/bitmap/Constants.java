/*
 * Holds the log tag prefix used by the bitmap code, such as Downloader.
 */
package net.lorravik.tools.bitmap;

public class Constants {
    public static final String LOG_TAG = "bitmap_";
}
