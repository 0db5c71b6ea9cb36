/*
 * Computes MD5 digests as 32-character hex strings for files, strings and byte arrays, and
 * compares a file's digest with an expected value. Each method catches its own failures and logs
 * them, then returns null, or false for matchesMd5, so callers never see an exception.
 */
package net.lorravik.tools.codec;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

import net.lorravik.tools.core.common.log.Logger;
import net.lorravik.tools.util.HexUtil;

public class Md5Util {
    public static String md5File(File file) {
        if (file == null) {
            return null;
        }
        // A failing exists() check is only logged; the method then still tries to open and read
        // the file.
        try {
            if (!file.exists()) {
                return null;
            }
        } catch (Throwable t) {
            Logger.log("coder_", Md5Util.class, t);
        }
        byte[] buf = new byte[1024];
        InputStream inputStream = null;
        String value;
        try {
            inputStream = new FileInputStream(file);
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // Streams the file in 1 KB chunks, so file size does not bound memory use.
            while (true) {
                int len = inputStream.read(buf);
                if (len <= 0) {
                    break;
                }
                digest.update(buf, 0, len);
            }
            value = HexUtil.toHex(digest.digest());
        } catch (Throwable t) {
            try {
                Logger.log("coder_", Md5Util.class, t);
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (Throwable e) {
                        Logger.log("coder_", Md5Util.class, e);
                    }
                }
            }
            return null;
        }
        // Reached only on success, when inputStream is non-null; the error path closes it in the
        // finally above.
        try {
            inputStream.close();
        } catch (Throwable e) {
            Logger.log("coder_", Md5Util.class, e);
        }
        return value;
    }

    public static String md5String(String input) {
        String value = null;
        if (input != null) {
            try {
                // An empty string yields null rather than the digest of no bytes.
                if (input.length() > 0) {
                    try {
                        MessageDigest md = MessageDigest.getInstance("MD5");
                        // getBytes uses the platform default charset, so non-ASCII input can hash
                        // differently across platforms.
                        byte[] messageDigest = input.getBytes();
                        md.update(messageDigest, 0, messageDigest.length);
                        // Signum 1 makes the digest a positive number and %032x zero-pads it, so a
                        // digest starting with byte 0x0a still yields 32 characters instead of 31.
                        value = String.format("%032x", new BigInteger(1, md.digest()));
                    } catch (Throwable t) {
                        Logger.log("coder_", Md5Util.class, t);
                    }
                }
            } catch (Throwable t2) {
                Logger.log("coder_", Md5Util.class, t2);
                return "";
            }
        }
        return value;
    }

    public static String md5Hex(byte[] input) {
        String value = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(input);
            byte[] messageDigest = md.digest();
            char[] hexDigits = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
            char[] str = new char[32];
            int k = 0;
            for (int i = 0; i < 16; i++) {
                byte b = messageDigest[i];
                // For byte 0xA5 (-91), b >>> 4 works on the sign-extended int 0xFFFFFFA5 and gives
                // 0x0FFFFFFA; masking with 15 leaves 0xA, so the pair written is "a5".
                str[k++] = hexDigits[(b >>> 4) & 15];
                str[k++] = hexDigits[b & 15];
            }
            value = new String(str);
        } catch (Throwable t) {
            Logger.log("coder_", Md5Util.class, t);
        }
        return value;
    }

    public static boolean matchesMd5(File file, String md5) {
        try {
            String curMd5 = md5File(file);
            if (curMd5 == null) {
                return false;
            }
            // Both sides are lowercased, so the comparison ignores hex case.
            curMd5 = curMd5.toLowerCase();
            if (md5 == null) {
                return false;
            }
            return curMd5.equals(md5.toLowerCase());
        } catch (Throwable t) {
            Logger.log("coder_", Md5Util.class, t);
            return false;
        }
    }
}
