/*
 * Both methods give the UTF-8 bytes of the text unchanged; encode just calls toBytes.
 */
package net.lorravik.tools.thread;

import java.io.UnsupportedEncodingException;

/** A text's UTF-8 bytes, for the stored-value encoders; null gives null. */
public class Base64Codec {

    public static byte[] toBytes(String text) throws UnsupportedEncodingException {
        return text == null ? null : text.getBytes("UTF-8");
    }

    public static byte[] encode(String text) throws UnsupportedEncodingException {
        return toBytes(text);
    }
}
