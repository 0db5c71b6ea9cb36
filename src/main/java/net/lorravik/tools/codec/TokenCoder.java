/*
 * Builds short text tokens over a 64-character alphabet. hexToBase64 turns every 3 hex digits into
 * two alphabet characters, and randomToken draws random ones. generateToken derives a 6-character
 * head from an MD5 of key and data. It then appends the data XORed with a second MD5 string and
 * re-encoded with position-dependent offsets, so the same encoded, key and exp always give the
 * same token.
 */
package net.lorravik.tools.codec;

import net.lorravik.tools.core.common.log.Logger;
import net.lorravik.tools.util.RandomSource;

public class TokenCoder {
    /**
     * Index 62 is '_' and 63 is '-'; indexOfChar searches the same sequence and returns -1 for any
     * other character.
     */
    private static final char[] ALPHABET = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ_-".toCharArray();
    private static int[] PRIMES = new int[]{2, 3, 5, 7, 11, 13, 17, 19, 23, 29, 31};

    public static final int indexOfChar(char c) {
        return "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ_-".indexOf(c);
    }

    public static final String randomToken(int numChars) {
        try {
            StringBuilder buffer = new StringBuilder(numChars);
            for (int i = 0; i < numChars; i++) {
                int c = RandomSource.nextInt(ALPHABET.length);
                buffer.append(ALPHABET[Math.abs(c) % ALPHABET.length]);
            }
            return buffer.toString();
        } catch (Throwable t) {
            // On failure the fixed token "abcd" is returned.
            Logger.log("coder_", TokenCoder.class, t);
            return "abcd";
        }
    }

    /**
     * Each group of 3 hex digits carries 12 bits, split into a high and a low 6-bit index; "0a1" =
     * 161 gives index 2 ('2'), then 33 ('x'). A final group of 1 or 2 digits is encoded the same
     * way.
     */
    public static final String hexToBase64(String hex) {
        int end;
        int len = hex.length();
        StringBuilder buffer = new StringBuilder((len << 1) / 3);
        int value = 0;
        int start = 0;
        while (start < len) {
            end = start + 3 < len ? start + 3 : len;
            value = Integer.parseInt(hex.substring(start, end), 16);
            byte highByte = value < 64 ? (byte) 0 : (byte) (value >>> 6);
            buffer.append(ALPHABET[highByte]);
            buffer.append(ALPHABET[value & 63]);
            start = end;
        }
        return buffer.toString();
    }

    public static final String generateToken(byte[] encoded, String key, int exp) {
        int end;
        int value;
        StringBuilder buffer = new StringBuilder();
        byte[] keyBytes = key.getBytes();
        byte[] bytes = new byte[(keyBytes.length + encoded.length)];
        System.arraycopy(keyBytes, 0, bytes, 0, keyBytes.length);
        System.arraycopy(encoded, 0, bytes, keyBytes.length, encoded.length);
        // Nine hex digits form exactly three groups, so head is always 6 characters.
        String md5Substr = Md5Util.md5Hex(bytes).substring(9, 18);
        int charIndex = 0;
        int len = md5Substr.length();
        int start = 0;
        while (start < 9) {
            end = start + 3 <= len ? start + 3 : len;
            value = Integer.parseInt(md5Substr.substring(start, end), 16);
            buffer.append(ALPHABET[value < 64 ? (byte) 0 : (byte) (value >>> 6)]);
            buffer.append(ALPHABET[value & 63]);
            start = end;
        }
        String head = buffer.toString();
        // Because head is never empty, the hashed string is never empty, and md5Stream is always a
        // 32-character hex string.
        String md5Stream = Md5Util.md5String(head + key);
        int bits = 0;
        // Builds a 26-bit number in which each of the first 26 hex digits contributes a 1 bit when
        // it is 8-f.
        while (charIndex < 26) {
            value = bits << 1;
            bits = md5Stream.charAt(charIndex) > '7' ? value + 1 : value;
            charIndex++;
        }
        // Floored at 67. From 67 the search tries 65 (divisible by 5), then 63 (divisible by 3),
        // and stops at 61.
        int resultExp = bits < 67 ? 67 : bits;
        // largest odd number below resultExp that no value of PRIMES divides
        int prime = (resultExp & 1) == 0 ? resultExp - 1 : resultExp - 2;
        while (prime > 0) {
            boolean hasDivisor = false;
            for (int divisor : PRIMES) {
                if (prime % divisor == 0) {
                    hasDivisor = true;
                    break;
                }
            }
            if (!hasDivisor) {
                break;
            }
            prime -= 2;
        }
        buffer.delete(0, buffer.length());
        bytes = md5Stream.getBytes();
        int streamLength = bytes.length;
        int j = 0;
        // Each data byte is XORed with the next byte of md5Stream's text, wrapping after the 32nd,
        // and written as two uppercase hex digits, so hexStr always has even length.
        for (byte b : encoded) {
            byte mixed = (byte) (bytes[j] ^ b);
            j = (j + 1) < streamLength ? j + 1 : 0;
            value = (mixed & 240) >>> 4;
            buffer.append(HEX_CHARS[value]);
            buffer.append(HEX_CHARS[mixed & 15]);
        }
        String hexStr = buffer.toString();
        buffer.delete(0, buffer.length());
        int hexLength = hexStr.length();
        // This leading character records hexStr's length mod 3, which gives the length of the last
        // 3-digit group.
        buffer.append(ALPHABET[hexLength % 3]);
        int state = resultExp;
        start = 0;
        while (start < hexLength) {
            end = start + 3 < hexLength ? start + 3 : hexLength;
            value = Integer.parseInt(hexStr.substring(start, end), 16);
            byte highByte = value < 64 ? (byte) 0 : (byte) (value >>> 6);
            // With state 67, prime 61 and exp 0, r = 4087 & 63 = 55 shifts the high index; then
            // state = 3355 & 63 = 27 shifts the low index and seeds the next group.
            int r = (state * prime + exp) & 63;
            buffer.append(ALPHABET[(highByte + r) & 63]);
            state = (r * prime + exp) & 63;
            buffer.append(ALPHABET[(value + state) & 63]);
            start = end;
        }
        return head + buffer.toString();
    }

    /**
     * Out-of-range indexes return '0' instead of throwing.
     */
    public static final char charAt(int idx) {
        try {
            if (idx < ALPHABET.length && idx > -1) {
                return ALPHABET[idx];
            }
        } catch (Throwable t) {
            Logger.log("coder_", TokenCoder.class, t);
        }
        return '0';
    }

    static final char[] HEX_CHARS = "0123456789ABCDEF".toCharArray();
}
