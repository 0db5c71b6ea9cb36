/*
 * Round-trip and edge-case tests for the codec helpers: CompressCoder with a password,
 * PbeDesCipher with a salt, XxteaCipher with a 16-byte key, Md5Util digests of strings, bytes and
 * files, TokenCoder's 64-character alphabet, and Base64Codec. In the cases checked here, a wrong
 * password or salt, empty input and null input give null rather than an exception.
 */
package net.lorravik.tools.codec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CodecTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static final byte[] TEXT = "hello, hello, hello".getBytes(StandardCharsets.UTF_8);

    @Test
    public void compressCoderRoundTripsAndRefusesWrongPassword() {
        byte[] packed = CompressCoder.compress(TEXT, "pw");
        assertArrayEquals(TEXT, CompressCoder.decompress(packed, "pw"));
        // A wrong password gives null, and so does compressing an empty array.
        assertNull(CompressCoder.decompress(packed, "other"));
        assertNull(CompressCoder.compress(new byte[0], "pw"));
        assertNull(CompressCoder.decompress(null, "pw"));
    }

    @Test
    public void pbeDesCipherRoundTripsText() {
        byte[] salt = PbeDesCipher.randomSalt();
        String secret = PbeDesCipher.encryptToString("plain text", "pw", salt);
        assertNotEquals("plain text", secret);
        assertEquals("plain text", PbeDesCipher.decryptToString(secret, "pw", salt));
        String fixed = PbeDesCipher.encryptToString("plain text", "pw", "saltsalt".getBytes());
        // Both salts are 8 bytes long; decrypting with a salt other than the one used to encrypt
        // gives null.
        assertNull(PbeDesCipher.decryptToString(fixed, "pw", "pepper!!".getBytes()));
    }

    @Test
    public void xxteaRoundTripsAndKeepsEmptyInput() {
        byte[] key = "0123456789abcdef".getBytes();
        byte[] secret = XxteaCipher.encrypt(TEXT, key);
        // ISO-8859-1 maps each byte to one char, so a search for the plaintext works on the raw
        // cipher bytes.
        assertFalse(new String(secret, StandardCharsets.ISO_8859_1).contains("hello"));
        assertArrayEquals(TEXT, XxteaCipher.decrypt(secret, key));
        // Empty input gives an empty array, unlike CompressCoder, which gives null.
        assertArrayEquals(new byte[0], XxteaCipher.encrypt(new byte[0], key));
    }

    @Test
    public void md5DigestsAndMatches() throws Exception {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5Util.md5String("abc"));
        // An empty string gives null, not the digest of zero bytes.
        assertNull(Md5Util.md5String(""));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5Util.md5Hex("abc".getBytes()));
        File file = tmp.newFile();
        Files.write(file.toPath(), "abc".getBytes());
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5Util.md5File(file));
        // Matching ignores the case of the hex letters, and a null expected digest gives false.
        assertTrue(Md5Util.matchesMd5(file, "900150983CD24FB0D6963F7D28E17F72"));
        assertFalse(Md5Util.matchesMd5(file, null));
        assertNull(Md5Util.md5File(new File(tmp.getRoot(), "missing")));
    }

    @Test
    public void tokenCoderTokens() {
        String token = TokenCoder.randomToken(12);
        assertEquals(12, token.length());
        assertTrue(token.matches("[0-9a-zA-Z_-]+"));
        // Three hex digits make 12 bits, read as two 6-bit indices: 0x0a1 is 000010 100001,
        // indices 2 and 33, giving '2' and 'x'; 0xfff gives 63 twice, which is '-'.
        assertEquals("--", TokenCoder.hexToBase64("fff"));
        assertEquals("2x", TokenCoder.hexToBase64("0a1"));
        String generated = TokenCoder.generateToken("data".getBytes(), "key", 3);
        // The same input always gives the same token, and changing the third argument changes it.
        assertEquals(generated, TokenCoder.generateToken("data".getBytes(), "key", 3));
        assertNotEquals(generated, TokenCoder.generateToken("data".getBytes(), "key", 4));
        // Index 64 wraps round to the first character, '0'.
        assertEquals('0', TokenCoder.charAt(64));
    }

    @Test
    public void base64EncodesWithPaddingAndDecodes() {
        assertEquals("YQ==", new String(Base64Codec.encode("a".getBytes())));
        assertEquals("YWJj", new String(Base64Codec.encode("abc".getBytes())));
        // The CRLF is skipped between groups, so "YWJj" and "ZA==" decode to "abcd"; empty input
        // decodes to an empty array, and encoding null gives null.
        assertArrayEquals("abcd".getBytes(), Base64Codec.decode("YWJj\r\nZA=="));
        assertArrayEquals(new byte[0], Base64Codec.decode(""));
        assertNull(Base64Codec.encode(null));
    }
}
