/*
 * Packs a byte array into a salted, password-encrypted gzip blob and unpacks it again. compress
 * gzips the input, encrypts it through PbeDesCipher with a fresh random 8-byte salt and prepends
 * that salt; decompress splits the salt off, decrypts and gunzips. Both return null for null or
 * empty input and, after logging, for any failure, so callers must check for null. The
 * closeQuietly overloads close streams and log errors instead of throwing them.
 */
package net.lorravik.tools.codec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import net.lorravik.tools.core.common.log.Logger;

public class CompressCoder {
    private static void closeQuietly(ByteArrayOutputStream output) {
        if (output != null) {
            try {
                output.close();
            } catch (Throwable e) {
                Logger.log("coder_", CompressCoder.class, e);
            }
        }
    }

    private static void closeQuietly(ByteArrayInputStream input) {
        if (input != null) {
            try {
                input.close();
            } catch (Throwable e) {
                Logger.log("coder_", CompressCoder.class, e);
            }
        }
    }

    private static void closeQuietly(GZIPInputStream gzipInput) {
        if (gzipInput != null) {
            try {
                gzipInput.close();
            } catch (Throwable e) {
                Logger.log("coder_", CompressCoder.class, e);
            }
        }
    }

    /**
     * Unlike the other overloads, this one discards the error without logging it.
     */
    private static void closeQuietly(GZIPOutputStream gzipOutput) {
        if (gzipOutput != null) {
            try {
                gzipOutput.close();
            } catch (Throwable e) {
                // ignored
            }
        }
    }

    public static byte[] compress(byte[] bytes, String password) {
        if (bytes == null) {
            return null;
        }
        if (bytes.length == 0) {
            return null;
        }
        ByteArrayOutputStream bos = null;
        ByteArrayOutputStream result = null;
        byte[] value;
        try {
            bos = new ByteArrayOutputStream();
            GZIPOutputStream gos = new GZIPOutputStream(bos);
            gos.write(bytes);
            gos.flush();
            // Closing the gzip stream finishes it, writing the remaining deflate data and the gzip
            // trailer into bos; reading bos before this would give an incomplete stream.
            closeQuietly(gos);
            // decrypt needs this exact salt, which is why it is stored at the front of the output.
            byte[] salt = PbeDesCipher.randomSalt();
            byte[] encode = PbeDesCipher.encrypt(bos.toByteArray(), password, salt);
            // output is the 8-byte salt followed by the encrypted gzip data
            result = new ByteArrayOutputStream();
            result.write(salt);
            result.flush();
            result.write(encode);
            result.flush();
            value = result.toByteArray();
        } catch (Throwable t) {
            try {
                Logger.log("coder_", CompressCoder.class, t);
            } finally {
                closeQuietly(result);
                closeQuietly(bos);
            }
            return null;
        }
        closeQuietly(result);
        closeQuietly(bos);
        return value;
    }

    public static byte[] decompress(byte[] bytes, String password) {
        if (bytes == null) {
            return null;
        }
        if (bytes.length == 0) {
            return null;
        }
        ByteArrayInputStream bis = null;
        ByteArrayInputStream decryptedInput = null;
        GZIPInputStream gis = null;
        ByteArrayOutputStream bos = null;
        byte[] value;
        try {
            bis = new ByteArrayInputStream(bytes);
            // Expects the layout written by compress: bytes 0-7 are the salt, the rest is
            // ciphertext. Input shorter than 8 bytes makes the content array size negative, and
            // the catch turns that into a null result.
            byte[] salt = new byte[8];
            byte[] content = new byte[(bytes.length - 8)];
            bis.read(salt, 0, 8);
            bis.read(content);
            // A wrong password or altered data makes decrypt or the gzip reader throw, so the
            // method returns null.
            byte[] decode = PbeDesCipher.decrypt(content, password, salt);
            decryptedInput = new ByteArrayInputStream(decode);
            gis = new GZIPInputStream(decryptedInput);
            bos = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            // Copies in 1 KB chunks until read reports no more data.
            while (true) {
                int len = gis.read(buf);
                if (len <= 0) {
                    break;
                }
                bos.write(buf, 0, len);
            }
            bos.flush();
            value = bos.toByteArray();
        } catch (Throwable t) {
            try {
                Logger.log("coder_", CompressCoder.class, t);
            } finally {
                closeQuietly(bos);
                closeQuietly(gis);
                closeQuietly(decryptedInput);
                closeQuietly(bis);
            }
            return null;
        }
        closeQuietly(bos);
        closeQuietly(gis);
        closeQuietly(decryptedInput);
        closeQuietly(bis);
        return value;
    }
}
