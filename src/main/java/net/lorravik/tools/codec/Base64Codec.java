/*
 * Encodes through this package's stream class and decodes through java.util.Base64's MIME decoder.
 */
package net.lorravik.tools.codec;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Base64;

/**
 * Base64 text as bytes: encoding goes through Base64OutputStream without line breaks; decoding
 * skips characters outside the alphabet, such as line breaks. Null gives null.
 */
public class Base64Codec {

    public static byte[] encode(byte[] data) {
        if (data == null) {
            return null;
        }
        // Sized for the exact output: 3 bytes of input become 4 characters, so 5 bytes give (5 +
        // 2) / 3 * 4 = 8.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream((data.length + 2) / 3 * 4);
        try {
            Base64OutputStream out = new Base64OutputStream(bytes, 0);
            out.write(data);
            // Closing lets the stream write out any bytes it still holds before toByteArray reads
            // them.
            out.close();
        } catch (IOException e) {
            // a ByteArrayOutputStream does not fail
        }
        return bytes.toByteArray();
    }

    public static byte[] decode(byte[] text) {
        return text == null ? null : Base64.getMimeDecoder().decode(text);
    }

    public static byte[] decode(String text) {
        return text == null ? null : Base64.getMimeDecoder().decode(text);
    }
}
