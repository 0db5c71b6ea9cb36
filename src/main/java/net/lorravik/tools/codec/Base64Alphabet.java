/*
 * Holds constants for the package's Base64 code.
 */
package net.lorravik.tools.codec;

/** The standard Base64 alphabet and its padding character. */
class Base64Alphabet {
    static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
    static final char PAD = '=';
}
