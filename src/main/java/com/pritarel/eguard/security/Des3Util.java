/*
 * Encrypts and decrypts strings with Triple DES. encode turns UTF-8 text into Base64 cipher text
 * and decode reverses it; both build the key afresh through secretKey on every call. A text
 * round-trips only when both sides use the same key string.
 */
package com.pritarel.eguard.security;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

/**
 * Triple DES (DESede/ECB/PKCS5Padding) with the key string's UTF-8 bytes (24 bytes). The cipher
 * text travels as standard Base64 without line breaks. Plain Java, so the server stand-in can use
 * it too.
 */
public class Des3Util {

    private static final String TRANSFORMATION = "DESede/ECB/PKCS5Padding";

    public static String encode(String plainText, String key) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, secretKey(key));
        byte[] encrypted = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(encrypted);
    }

    public static String decode(String encryptText, String key) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, secretKey(key));
        // Malformed Base64 throws IllegalArgumentException. A wrong key usually fails the padding
        // check with BadPaddingException.
        byte[] decrypted = cipher.doFinal(Base64.getDecoder().decode(encryptText));
        return new String(decrypted, StandardCharsets.UTF_8);
    }

    private static SecretKey secretKey(String key) throws Exception {
        // DESedeKeySpec uses the first 24 bytes and throws InvalidKeyException when there are
        // fewer. A key with multi-byte characters reaches 24 bytes with fewer characters.
        DESedeKeySpec spec = new DESedeKeySpec(key.getBytes(StandardCharsets.UTF_8));
        return SecretKeyFactory.getInstance("DESede").generateSecret(spec);
    }
}
