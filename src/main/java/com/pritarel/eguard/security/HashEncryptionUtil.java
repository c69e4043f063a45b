/*
 * Hashes a string to a fixed-length hex digest: the 48 digest bytes always become 96 characters,
 * two per byte.
 */
package com.pritarel.eguard.security;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-384 of a string's UTF-8 bytes, as lowercase hex. Plain Java, so the server stand-in can use
 * it too.
 */
public class HashEncryptionUtil {

    public static String sha384(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-384").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Masking turns the signed byte into 0 to 255, so byte -1 prints as ff, and %02x
                // pads small values, so 10 becomes 0a.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-384.
            throw new IllegalStateException(e);
        }
    }
}
