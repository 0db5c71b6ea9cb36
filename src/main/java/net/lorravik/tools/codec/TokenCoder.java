package net.lorravik.tools.codec;

import net.lorravik.tools.core.common.log.Logger;
import net.lorravik.tools.util.RandomSource;

public class TokenCoder {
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
            Logger.log("coder_", TokenCoder.class, t);
            return "abcd";
        }
    }

    public static final String hexToBase64(String hex) {
        int i;
        int len = hex.length();
        StringBuilder buffer = new StringBuilder((len << 1) / 3);
        int value = 0;
        int i2 = 0;
        int len2 = len;
        while (i2 < len2) {
            i = i2 + 3 < len ? i2 + 3 : len;
            value = Integer.parseInt(hex.substring(i2, i), 16);
            byte highByte = value < 64 ? (byte) 0 : (byte) (value >>> 6);
            buffer.append(ALPHABET[highByte]);
            buffer.append(ALPHABET[value & 63]);
            i2 = i;
        }
        return buffer.toString();
    }

    public static final String generateToken(byte[] encoded, String key, int exp) {
        int i;
        int value;
        StringBuilder buffer = new StringBuilder();
        byte[] keyBytes = key.getBytes();
        byte[] bytes = new byte[(keyBytes.length + encoded.length)];
        System.arraycopy(keyBytes, 0, bytes, 0, keyBytes.length);
        System.arraycopy(encoded, 0, bytes, keyBytes.length, encoded.length);
        String md5Substr = Md5Util.md5Hex(bytes).substring(9, 18);
        int i2 = 0;
        int len = md5Substr.length();
        int i3 = 0;
        while (i3 < 9) {
            i = i3 + 3 <= len ? i3 + 3 : len;
            value = Integer.parseInt(md5Substr.substring(i3, i), 16);
            buffer.append(ALPHABET[value < 64 ? (byte) 0 : (byte) (value >>> 6)]);
            buffer.append(ALPHABET[value & 63]);
            i3 = i;
        }
        String head = buffer.toString();
        String md5Stream = Md5Util.md5String(head + key);
        i = 0;
        while (i2 < 26) {
            value = i << 1;
            i = md5Stream.charAt(i2) > '7' ? value + 1 : value;
            i2++;
        }
        int resultExp = i < 67 ? 67 : i;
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
        i3 = bytes.length;
        int j = 0;
        for (byte b : encoded) {
            byte b2 = (byte) (bytes[j] ^ b);
            j = (j + 1) < i3 ? j + 1 : 0;
            value = (b2 & 240) >>> 4;
            buffer.append(HEX_CHARS[value]);
            buffer.append(HEX_CHARS[b2 & 15]);
        }
        String hexStr = buffer.toString();
        buffer.delete(0, buffer.length());
        int len2 = hexStr.length();
        buffer.append(ALPHABET[len2 % 3]);
        int state = resultExp;
        i3 = 0;
        while (i3 < len2) {
            i = i3 + 3 < len2 ? i3 + 3 : len2;
            value = Integer.parseInt(hexStr.substring(i3, i), 16);
            byte b3 = value < 64 ? (byte) 0 : (byte) (value >>> 6);
            int r = (state * prime + exp) & 63;
            buffer.append(ALPHABET[(b3 + r) & 63]);
            state = (r * prime + exp) & 63;
            buffer.append(ALPHABET[(value + state) & 63]);
            i3 = i;
        }
        return head + buffer.toString();
    }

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
