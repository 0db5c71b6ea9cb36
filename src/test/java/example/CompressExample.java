/*
 * Round-trips a UTF-8 text through CompressCoder.compress and decompress with the same password,
 * then prints what decompress returns for a different one.
 */
package example;

import java.nio.charset.StandardCharsets;

import net.lorravik.tools.codec.CompressCoder;

/** Compresses and encrypts a text with CompressCoder, then gets it back. */
public class CompressExample {
    public static void main(String[] args) {
        byte[] packed = CompressCoder.compress("hello, lorravik".getBytes(StandardCharsets.UTF_8), "secret");
        System.out.println("packed " + packed.length + " bytes");
        byte[] back = CompressCoder.decompress(packed, "secret");
        System.out.println("back: " + new String(back, StandardCharsets.UTF_8));
        // The result is concatenated directly, so a null return prints as null and a byte array
        // prints as its identity string.
        System.out.println("wrong password gives: " + CompressCoder.decompress(packed, "guess"));
    }
}
