package net.lorravik.tools.bitmap;

import android.graphics.Bitmap;
import net.lorravik.tools.sdk.base.util.BitmapLoader;
import net.lorravik.tools.util.StringUtils;
import net.lorravik.tools.core.secure.strings.StringResolver;

public class ImageConfig {
    public static String placeholderA = "";
    public static String placeholderB = "";
    public static String placeholderC = "";
    public static String placeholderD = "";

    public static int sampleSizeDefault = 1;
    public static int sampleSizeMedium = 2;
    public static int sampleSizeLarge = 3;

    public static int cacheSizeMb = 11;

    public static boolean enableLogging = false;
    public static boolean useMemoryCache = true;
    public static boolean useDiskCache = true;
    public static int compressionQuality = 1;
    public static String fallbackUrl = "";

    public static String primaryImagePath;
    public static String secondaryImagePath;
    public static String tertiaryImagePath;

    // Values resolved lazily by the getCachedString accessors
    private static String cachedString1;
    private static String cachedString2;
    private static String cachedString3;
    private static String cachedString4;
    private static String cachedString5;
    private static String cachedString6;
    private static String cachedString7;
    private static String cachedString8;
    private static String cachedString9;
    private static String cachedString10;
    private static String cachedString11;
    private static String cachedString12;
    private static String cachedString13;
    private static String cachedString14;
    private static String cachedString15;
    private static String cachedString16;
    private static String cachedString17;
    private static String cachedString18;
    private static String cachedString19;
    private static String cachedString20;

    /**
     * Loads a bitmap from an empty path; returns null on failure.
     */
    public static Bitmap loadEmptyBitmap() {
        try {
            return BitmapLoader.loadBitmap("");
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Loads a bitmap from an empty path; returns null on failure.
     */
    public static Bitmap loadDefaultBitmap() {
        try {
            return BitmapLoader.loadBitmap("");
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Loads the primary image, or the empty path if none is set; returns null on failure.
     */
    public static Bitmap loadPrimaryBitmap() {
        try {
            if (!StringUtils.isEmpty(primaryImagePath)) {
                return BitmapLoader.loadBitmap(primaryImagePath);
            }
            return BitmapLoader.loadBitmap("");
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Loads the secondary image, or the empty path if none is set; returns null on failure.
     */
    public static Bitmap loadSecondaryBitmap() {
        try {
            String path = StringUtils.isEmpty(secondaryImagePath) ? "" : secondaryImagePath;
            return BitmapLoader.loadBitmap(path);
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Loads the tertiary image, or the empty path if none is set; returns null on failure.
     */
    public static Bitmap loadTertiaryBitmap() {
        try {
            String path = StringUtils.isEmpty(tertiaryImagePath) ? "" : tertiaryImagePath;
            return BitmapLoader.loadBitmap(path);
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Returns string1, resolving and caching it while it is null or empty.
     */
    public static String getCachedString1() {
        try {
            if (cachedString1 == null || cachedString1.equals("")) {
                cachedString1 = StringResolver.resolve("", "");
            }
            return cachedString1;
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * Returns string2, resolving and caching it while it is null or empty.
     */
    public static String getCachedString2() {
        try {
            if (cachedString2 == null || cachedString2.equals("")) {
                cachedString2 = StringResolver.resolve("", "");
            }
            return cachedString2;
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * Returns string3, resolving and caching it while it is null or empty.
     */
    public static String getCachedString3() {
        try {
            if (cachedString3 == null || cachedString3.equals("")) {
                cachedString3 = StringResolver.resolve("", "");
            }
            return cachedString3;
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * Returns string4, resolving and caching it while it is null or empty.
     */
    public static String getCachedString4() {
        try {
            if (cachedString4 == null || cachedString4.equals("")) {
                cachedString4 = StringResolver.resolve("", "");
            }
            return cachedString4;
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * Returns string5, resolving and caching it while it is null or empty.
     */
    public static String getCachedString5() {
        try {
            if (cachedString5 == null || cachedString5.equals("")) {
                cachedString5 = StringResolver.resolve("", "");
            }
            return cachedString5;
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * Returns string6, resolving and caching it while it is null or empty.
     */
    public static String getCachedString6() {
        try {
            if (cachedString6 == null || cachedString6.equals("")) {
                cachedString6 = StringResolver.resolve("", "");
            }
            return cachedString6;
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * Returns string7, resolving and caching it while it is null or empty.
     */
    public static String getCachedString7() {
        try {
            if (cachedString7 == null || cachedString7.equals("")) {
                cachedString7 = StringResolver.resolve("", "");
            }
            return cachedString7;
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * Returns string8, resolving and caching it while it is null or empty.
     */
    public static String getCachedString8() {
        try {
            if (cachedString8 == null || cachedString8.equals("")) {
                cachedString8 = StringResolver.resolve("", "");
            }
            return cachedString8;
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * Returns string9, resolving and caching it while it is null or empty.
     */
    public static String getCachedString9() {
        try {
            if (cachedString9 == null || cachedString9.equals("")) {
                cachedString9 = StringResolver.resolve("", "");
            }
            return cachedString9;
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * Returns string10, resolving and caching it while it is null or empty.
     */
    public static String getCachedString10() {
        try {
            if (cachedString10 == null || cachedString10.equals("")) {
                cachedString10 = StringResolver.resolve("", "");
            }
            return cachedString10;
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * Returns string11, resolving and caching it while it is null or empty.
     */
    public static String getCachedString11() {
        try {
            if (cachedString11 == null || cachedString11.equals("")) {
                cachedString11 = StringResolver.resolve("", "");
            }
            return cachedString11;
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * Returns string12, resolving and caching it while it is null or empty.
     */
    public static String getCachedString12() {
        try {
            if (cachedString12 == null || cachedString12.equals("")) {
                cachedString12 = StringResolver.resolve("", "");
            }
            return cachedString12;
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * Returns string13, resolving and caching it while it is null or empty.
     */
    public static String getCachedString13() {
        try {
            if (cachedString13 == null || cachedString13.equals("")) {
                cachedString13 = StringResolver.resolve("", "");
            }
            return cachedString13;
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * Returns string14, resolving and caching it while it is null or empty.
     */
    public static String getCachedString14() {
        try {
            if (cachedString14 == null || cachedString14.equals("")) {
                cachedString14 = StringResolver.resolve("", "");
            }
            return cachedString14;
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * Returns string15, resolving and caching it while it is null or empty.
     */
    public static String getCachedString15() {
        try {
            if (cachedString15 == null || cachedString15.equals("")) {
                cachedString15 = StringResolver.resolve("", "");
            }
            return cachedString15;
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * Returns string16, resolving and caching it while it is null or empty.
     */
    public static String getCachedString16() {
        try {
            if (cachedString16 == null || cachedString16.equals("")) {
                cachedString16 = StringResolver.resolve("", "");
            }
            return cachedString16;
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * Returns string17, resolving and caching it while it is null or empty.
     */
    public static String getCachedString17() {
        try {
            if (cachedString17 == null || cachedString17.equals("")) {
                cachedString17 = StringResolver.resolve("", "");
            }
            return cachedString17;
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * Returns string18, resolving and caching it while it is null or empty.
     */
    public static String getCachedString18() {
        try {
            if (cachedString18 == null || cachedString18.equals("")) {
                cachedString18 = StringResolver.resolve("", "");
            }
            return cachedString18;
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * Returns string19, resolving and caching it while it is null or empty.
     */
    public static String getCachedString19() {
        try {
            if (cachedString19 == null || cachedString19.equals("")) {
                cachedString19 = StringResolver.resolve("", "");
            }
            return cachedString19;
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * Returns string20, resolving and caching it while it is null or empty.
     */
    public static String getCachedString20() {
        try {
            if (cachedString20 == null || cachedString20.equals("")) {
                cachedString20 = StringResolver.resolve("", "");
            }
            return cachedString20;
        } catch (Throwable t) {
            return null;
        }
    }

}
