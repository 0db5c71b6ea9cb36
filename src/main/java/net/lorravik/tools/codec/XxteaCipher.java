/*
 * Encrypts byte arrays as 32-bit little-endian words with a 16-byte key. encrypt appends the
 * original byte length as an extra word before mixing; decrypt unmixes and then uses that last
 * word to trim the output. Keys shorter than 16 bytes are zero-padded, and bytes past 16 are
 * ignored because mix only indexes key words 0-3. Empty messages come back unchanged.
 */
package net.lorravik.tools.codec;

public final class XxteaCipher {
    public static final byte[] encrypt(byte[] message, byte[] key) {
        if (message.length == 0) {
            return message;
        }
        // The ciphertext keeps every word, including the encrypted length word, so its size is
        // always a multiple of 4.
        return toBytes(encryptBlocks(toInts(message, true), toInts(key, false)), false);
    }

    private static final byte[] toBytes(int[] messageInts, boolean delLen) {
        int n = messageInts.length << 2;
        if (delLen) {
            int m = messageInts[messageInts.length - 1];
            // A stored length larger than the bytes the words hold is treated as invalid input and
            // gives null.
            if (m > n) {
                return null;
            }
            n = m;
        }
        byte[] bytes = new byte[n];
        for (int i = 0; i < n; i++) {
            bytes[i] = (byte) (messageInts[i >>> 2] >>> ((i & 3) << 3));
        }
        return bytes;
    }

    private static final int[] toInts(byte[] message, boolean extraLen) {
        int i;
        int[] out;
        if ((message.length & 3) == 0) {
            i = message.length >>> 2;
        } else {
            i = (message.length >>> 2) + 1;
        }
        if (extraLen) {
            out = new int[(i + 1)];
            out[i] = message.length;
        } else {
            out = new int[i];
        }
        int n = message.length;
        for (i = 0; i < n; i++) {
            // Byte i goes to word i/4 at bit 8*(i%4). Bytes 01 02 03 04 05 give 0x04030201 and
            // 0x00000005, plus a length word 5 when extraLen is set.
            out[i >>> 2] = out[i >>> 2] | ((message[i] & 0xff) << ((i & 3) << 3));
        }
        return out;
    }

    private static final int mix(int sum, int y, int z, int p, int e, int[] k) {
        // (p & 3) ^ e selects one of the four key words, varying with position and round.
        return (((y >>> 3) ^ (z << 4)) + ((z >>> 5) ^ (y << 2))) ^ ((sum ^ y) + (k[(p & 3) ^ e] ^ z));
    }

    private static final int[] encryptBlocks(int[] v, int[] k) {
        int n = v.length - 1;
        // Fewer than two words are returned as they are; with the length word added, any non-empty
        // message from encrypt has at least two.
        if (n < 1) {
            return v;
        }
        if (k.length < 4) {
            int[] kk = new int[4];
            System.arraycopy(k, 0, kk, 0, k.length);
            k = kk;
        }
        int z = v[n];
        int y;
        // 0x9E3779B9
        int DELTA = -1640531527;
        int sum = 0;
        // The round count falls as the message grows; three words (n = 2) give 52/3 + 6 = 23
        // rounds.
        int q = 52 / (n + 1) + 6;
        while (q-- > 0) {
            sum += DELTA;
            int e = (sum >>> 2) & 3;
            int p;
            for (p = 0; p < n; p++) {
                y = v[p + 1];
                z = v[p] + mix(sum, y, z, p, e, k);
                v[p] = z;
            }
            y = v[0];
            // After the loop p equals n, so the last word is mixed with v[0] as its right
            // neighbour, closing the ring.
            z = v[n] + mix(sum, y, z, p, e, k);
            v[n] = z;
        }
        return v;
    }

    public static final byte[] decrypt(byte[] message, byte[] key) {
        if (message.length == 0) {
            return message;
        }
        return toBytes(decryptBlocks(toInts(message, false), toInts(key, false)), true);
    }

    private static final int[] decryptBlocks(int[] v, int[] k) {
        int n = v.length - 1;
        if (n < 1) {
            return v;
        }
        if (k.length < 4) {
            int[] kk = new int[4];
            System.arraycopy(k, 0, kk, 0, k.length);
            k = kk;
        }
        int y = v[0];
        int z;
        // 0x9E3779B9
        int DELTA = -1640531527;
        // Starts sum at the total the encrypt rounds accumulated, with int overflow wrapping the
        // same way, and steps it back to zero, one round per step.
        for (int sum = (52 / (n + 1) + 6) * DELTA; sum != 0; sum -= DELTA) {
            int e = (sum >>> 2) & 3;
            int p;
            // Walks the words from last to first, subtracting the same mix values in reverse
            // order; p is 0 when v[0] is restored.
            for (p = n; p > 0; p--) {
                z = v[p - 1];
                y = v[p] - mix(sum, y, z, p, e, k);
                v[p] = y;
            }
            z = v[n];
            y = v[0] - mix(sum, y, z, p, e, k);
            v[0] = y;
        }
        return v;
    }
}
