/*
 * Helpers for text that may be null; normalize and toSafeString never return null, so callers can
 * chain string calls on their results.
 */
package net.lorravik.tools.util;

public class StringUtils {

    /** True for null and for the empty text. */
    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    /** The text without surrounding blanks; null gives the empty text. */
    public static String normalize(String text) {
        // trim removes only characters up to the space character, so a non-breaking space stays.
        return text == null ? "" : text.trim();
    }

    /** The text as given; null gives the empty text. */
    public static String toSafeString(String text) {
        return text == null ? "" : text;
    }
}
