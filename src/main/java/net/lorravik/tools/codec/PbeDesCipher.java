/*
 * Encrypts and decrypts with the JCE PBEWITHMD5andDES algorithm. deriveKey turns the password into
 * a key, and each call pairs it with a caller-supplied salt and an iteration count of 100, so
 * decryption needs the same password and salt as encryption. randomSalt supplies a fresh 8-byte
 * salt. The byte methods pass JCE exceptions to the caller, while the String wrappers go through
 * Base64Codec and return null after logging any failure.
 */
package net.lorravik.tools.codec;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

import net.lorravik.tools.core.common.log.Logger;

public class PbeDesCipher {
    public static String encryptToString(String content, String password, byte[] salt) {
        try {
            // Plaintext bytes come from the platform default charset, and decryptToString decodes
            // its result with that same default.
            return new String(Base64Codec.encode(encrypt(content.getBytes(), password, salt)), "UTF-8");
        } catch (Throwable t) {
            Logger.log("coder_", PbeDesCipher.class, t);
            return null;
        }
    }

    private static Key deriveKey(String password) throws NoSuchAlgorithmException, InvalidKeySpecException {
        return SecretKeyFactory.getInstance("PBEWITHMD5andDES").generateSecret(new PBEKeySpec(password.toCharArray()));
    }

    public static byte[] randomSalt() {
        // Eight bytes is the salt length this PBE algorithm requires.
        byte[] ret = new byte[8];
        new SecureRandom().nextBytes(ret);
        return ret;
    }

    public static byte[] encrypt(byte[] content, String password, byte[] salt) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        Key key = deriveKey(password);
        // Salt and iteration count must match those given to decrypt, or the derived key differs.
        PBEParameterSpec pbeParamSpec = new PBEParameterSpec(salt, 100);
        Cipher cipher = Cipher.getInstance("PBEWITHMD5andDES");
        // Mode 1 is Cipher.ENCRYPT_MODE.
        cipher.init(1, key, pbeParamSpec);
        return cipher.doFinal(content);
    }

    public static String decryptToString(String content, String password, byte[] salt) {
        try {
            return new String(decrypt(Base64Codec.decode(content.getBytes()), password, salt));
        } catch (Throwable t) {
            Logger.log("coder_", PbeDesCipher.class, t);
            return null;
        }
    }

    public static byte[] decrypt(byte[] encode, String password, byte[] salt) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        Key key = deriveKey(password);
        PBEParameterSpec pbeParamSpec = new PBEParameterSpec(salt, 100);
        Cipher cipher = Cipher.getInstance("PBEWITHMD5andDES");
        // Mode 2 is Cipher.DECRYPT_MODE; a wrong password or salt typically surfaces as
        // BadPaddingException.
        cipher.init(2, key, pbeParamSpec);
        return cipher.doFinal(encode);
    }
}
