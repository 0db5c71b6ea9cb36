/*
 * Both directions take the key as its UTF-8 bytes; decode undoes encode step by step, in reverse
 * order.
 */
package net.lorravik.tools.sdk.support.crypto;

import java.io.UnsupportedEncodingException;

import net.lorravik.tools.codec.Base64Codec;
import net.lorravik.tools.codec.XxteaCipher;

/**
 * Encodes stored values: XXTEA with the given key, written as Base64 text. The same input always
 * gives the same text, so encoded values can be looked up. Null gives null.
 */
public class StringResolver {

    public static String encode(byte[] plain, String key) throws UnsupportedEncodingException {
        if (plain == null) {
            return null;
        }
        // Encrypt first, then Base64Codec; a null key throws NullPointerException before anything
        // is done.
        return new String(Base64Codec.encode(XxteaCipher.encrypt(plain, key.getBytes("UTF-8"))), "UTF-8");
    }

    /** The text that encode was given, from the bytes of its result; null when they do not decode. */
    public static String decode(byte[] encoded, String key) throws UnsupportedEncodingException {
        if (encoded == null) {
            return null;
        }
        byte[] plain = XxteaCipher.decrypt(Base64Codec.decode(encoded), key.getBytes("UTF-8"));
        // XxteaCipher.decrypt answering null ends here as null rather than as a string.
        return plain == null ? null : new String(plain, "UTF-8");
    }
}
