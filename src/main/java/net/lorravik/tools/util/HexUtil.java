/*
 * Converts between hex text and bytes: one character to its digit value, or a byte array to
 * lowercase hex, two characters per byte.
 */
package net.lorravik.tools.util;

import net.lorravik.tools.core.common.log.Logger;

public class HexUtil {
    public static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();
    private static final char[] BASE64_DIGITS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ_-".toCharArray();

    public static byte hexValue(char ch) {
        int value;
        try {
            ch = Character.toLowerCase(ch);
        } catch (Throwable e) {
            Logger.error("basic_", HexUtil.class, e);
        }

        // Upper-case digits match after lowering; any non-hex character gives -1.
        value = "0123456789abcdef".indexOf(ch);
        return ((byte) value);
    }

    public static String toHex(byte[] data) {
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (int i = 0; i < data.length; ++i) {
            // High nibble first: byte 0xA7 gives (0xA7 & 240) >>> 4 = 10 ('a'), then 0xA7 & 15 =
            // 7, so "a7".
            sb.append(HEX_DIGITS[(data[i] & 240) >>> 4]);
            sb.append(HEX_DIGITS[data[i] & 15]);
        }

        return sb.toString();
    }
}
